/*
 * Fixed integer codes for token and node types, shared by the lexer, the parser and the
 * evaluators. Each value is also the index of its name in LimitValueParser._tokenNames, so the two
 * must change together.
 */
package com.vmware.cis.license.embedded.server.core.dlf.impl.processors.antlr;

public interface LimitValueLexerTokenTypes {
   public final static int EOF = 1;
   public final static int NULL_TREE_LOOKAHEAD = 3;
   
   public final static int FROM_KEY = 4;
   public final static int FROM_ENTITLEMENT = 5;
   public final static int FROM_COST_UNIT = 6;
   public final static int CONVERT = 7;
   public final static int MULTIPLY = 8;
   public final static int SUM = 9;
   public final static int LEFT_BRACE = 10;
   public final static int RIGHT_BRACE = 11;
   public final static int COMMA = 12;
   public final static int LONGV = 13;
   public final static int MEMORY_GB_SUFFIX = 14;
   public final static int MEMORY_TB_SUFFIX = 15;
   public final static int STRING = 16;
   public final static int LONG_VALUE = 17;
   public final static int MEMORY_VALUE = 18;
}
