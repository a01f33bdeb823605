/*
 * Recursive-descent LL(k) parser that checks a limit value expression and builds its AST, with one
 * method per grammar rule. Each rule leaves its subtree in the inherited returnAST field for the
 * caller to attach. limitValue is the entry point and requires one function followed by end of
 * input. function chooses between simple leaves (key, entitlement, cost unit, plain number, memory
 * value) and the MULTIPLY and SUM forms, which call function again for both of their arguments.
 * Braces and commas are matched but never put in the tree, so evaluators see only operator roots
 * and leaf values. Each rule catches its own RecognitionException, reports it, skips ahead and
 * returns a null tree.
 */
package com.vmware.cis.license.embedded.server.core.dlf.impl.processors.antlr;

import antlr.ASTFactory;
import antlr.ASTPair;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.AST;
import antlr.collections.impl.ASTArray;
import antlr.collections.impl.BitSet;

/**
 * LL(k) parser for limit value expressions.
 */
public class LimitValueParser extends LLkParser implements LimitValueLexerTokenTypes {

   /**
    * Every constructor must set tokenNames and create astFactory before any rule runs. The rules
    * build all nodes through astFactory, and error reporting names tokens through tokenNames.
    */
   protected LimitValueParser(
         TokenBuffer tokenBuf, int k) {
      super(tokenBuf, k);
      tokenNames = _tokenNames;
      buildTokenTypeASTClassMap();
      astFactory = new ASTFactory(getTokenTypeToASTClassMap());
   }

   public LimitValueParser(
         TokenBuffer tokenBuf) {
      // The default lookahead depth is five tokens, although the rules below never look more than
      // two tokens ahead.
      this(tokenBuf, 5);
   }

   protected LimitValueParser(
         TokenStream lexer, int k) {
      super(lexer, k);
      tokenNames = _tokenNames;
      buildTokenTypeASTClassMap();
      astFactory = new ASTFactory(getTokenTypeToASTClassMap());
   }

   public LimitValueParser(
         TokenStream lexer) {
      this(lexer, 5);
   }

   /**
    * Shares its input state with another parser, also with a lookahead depth of five.
    */
   public LimitValueParser(
         ParserSharedInputState state) {
      super(state, 5);
      tokenNames = _tokenNames;
      buildTokenTypeASTClassMap();
      astFactory = new ASTFactory(getTokenTypeToASTClassMap());
   }

   /**
    * Entry rule: parses one function and then requires EOF, so any tokens left after a complete
    * expression make the rule fail. On success the function's tree is the result. On failure the
    * result stays null, and the caller sees that null through getAST().
    */
   public final void limitValue() throws RecognitionException, TokenStreamException {
      
      returnAST = null;
      ASTPair currentAST = new ASTPair();
      AST limitValue_AST = null;
      
      try {      // for error handling
         function();
         astFactory.addASTChild(currentAST, returnAST);
         match(EOF);
         limitValue_AST = currentAST.root;
      }
      catch (RecognitionException ex) {
         reportError(ex);
         // recover consumes the offending token and then more tokens until it reaches one in
         // _tokenSet_0.
         recover(ex,_tokenSet_0);
      }
      returnAST = limitValue_AST;
   }
   
   /**
    * Chooses a branch by the first token only. Key, entitlement, cost unit and number tokens go to
    * simpleFunction, MULTIPLY and SUM go to complexFunction, and any other token is a syntax
    * error. A failure inside either callee is handled there and arrives here as a null returnAST.
    * addASTChild ignores a null child, so this rule then yields null as well.
    */
   public final void function() throws RecognitionException, TokenStreamException {
      
      returnAST = null;
      ASTPair currentAST = new ASTPair();
      AST function_AST = null;
      
      try {      // for error handling
         switch ( LA(1)) {
         case FROM_ENTITLEMENT:
         case FROM_COST_UNIT:
         case LONGV:
         case FROM_KEY:
         {
            simpleFunction();
            astFactory.addASTChild(currentAST, returnAST);
            function_AST = currentAST.root;
            break;
         }
         case MULTIPLY:
         case SUM:
         {
            complexFunction();
            astFactory.addASTChild(currentAST, returnAST);
            function_AST = currentAST.root;
            break;
         }
         default:
         {
            throw new NoViableAltException(LT(1), getFilename());
         }
       }
      }
      catch (RecognitionException ex) {
         reportError(ex);
         // _tokenSet_1 is the stop set that every rule except limitValue uses for recovery.
         recover(ex,_tokenSet_1);
      }
      returnAST = function_AST;
   }
   
   /**
    * Maps each FROM_* token directly to its own rule. A number token needs a second token of
    * lookahead to tell a plain number from a memory value.
    */
   public final void simpleFunction() throws RecognitionException, TokenStreamException {
      
      returnAST = null;
      ASTPair currentAST = new ASTPair();
      AST simpleFunction_AST = null;
      
      try {      // for error handling
         switch ( LA(1)) {
         case FROM_KEY:
         {
            fromKeyFunc();
            astFactory.addASTChild(currentAST, returnAST);
            simpleFunction_AST = currentAST.root;
            break;
         }
         case FROM_ENTITLEMENT:
         {
            fromEntitlementFunc();
            astFactory.addASTChild(currentAST, returnAST);
            simpleFunction_AST = currentAST.root;
            break;
         }
         case FROM_COST_UNIT:
         {
            fromCostUnitFunc();
            astFactory.addASTChild(currentAST, returnAST);
            simpleFunction_AST = currentAST.root;
            break;
         }
         default:
         {
            // a plain number is followed by end of input, a closing brace or a comma
            if ((LA(1)==LONGV) && (LA(2)==EOF||LA(2)==RIGHT_BRACE||LA(2)==COMMA)) {
               longValue();
               astFactory.addASTChild(currentAST, returnAST);
               simpleFunction_AST = currentAST.root;
               break;
            }
            // A number followed by a GB or TB suffix token is a memory value. Both forms start
            // with LONGV, so only this second token tells them apart.
            if ((LA(1)==LONGV) && (LA(2)==MEMORY_GB_SUFFIX||LA(2)==MEMORY_TB_SUFFIX)) {
               memoryValue();
               astFactory.addASTChild(currentAST, returnAST);
               simpleFunction_AST = currentAST.root;
               break;
            }
            // A number followed by anything else, such as a second number, matches neither form.
            throw new NoViableAltException(LT(1), getFilename());
         }
       }
      }
      catch (RecognitionException ex) {
         reportError(ex);
         recover(ex,_tokenSet_1);
      }
      returnAST = simpleFunction_AST;
   }
   
   /**
    * Chooses between the two binary forms by their leading keyword token.
    */
   public final void complexFunction() throws RecognitionException, TokenStreamException {
      
      returnAST = null;
      ASTPair currentAST = new ASTPair();
      AST complexFunction_AST = null;
      
      try {      // for error handling
         switch ( LA(1)) {
         case MULTIPLY:
         {
            multiplyFunc();
            astFactory.addASTChild(currentAST, returnAST);
            complexFunction_AST = currentAST.root;
            break;
         }
         case SUM:
         {
            sumFunc();
            astFactory.addASTChild(currentAST, returnAST);
            complexFunction_AST = currentAST.root;
            break;
         }
         default:
         {
            throw new NoViableAltException(LT(1), getFilename());
         }
       }
      }
      catch (RecognitionException ex) {
         reportError(ex);
         recover(ex,_tokenSet_1);
      }
      returnAST = complexFunction_AST;
   }
   
   public final void longValue() throws RecognitionException, TokenStreamException {
      
      returnAST = null;
      ASTPair currentAST = new ASTPair();
      AST longValue_AST = null;
      
      try {      // for error handling
         AST tmp2_AST = null;
         tmp2_AST = astFactory.create(LT(1));
         astFactory.addASTChild(currentAST, tmp2_AST);
         match(LONGV);
         longValue_AST = currentAST.root;
         // Wraps the matched LONGV token under a new LONG_VALUE node with the text "long". The
         // evaluators read the digits from this node's first child.
         longValue_AST = (AST)astFactory.make( (new ASTArray(2)).add(astFactory.create(LONG_VALUE,"long")).add(longValue_AST));
         currentAST.root = longValue_AST;
         // Points the pair at the new root and its last child, so the tree handed back is the
         // wrapped one rather than the bare number.
         currentAST.child = longValue_AST!=null &&longValue_AST.getFirstChild()!=null ?
            longValue_AST.getFirstChild() : longValue_AST;
         currentAST.advanceChildToEnd();
         longValue_AST = currentAST.root;
      }
      catch (RecognitionException ex) {
         reportError(ex);
         recover(ex,_tokenSet_1);
      }
      returnAST = longValue_AST;
   }
   
   public final void memoryValue() throws RecognitionException, TokenStreamException {
      
      returnAST = null;
      ASTPair currentAST = new ASTPair();
      AST memoryValue_AST = null;
      
      try {      // for error handling
         AST tmp3_AST = null;
         tmp3_AST = astFactory.create(LT(1));
         astFactory.addASTChild(currentAST, tmp3_AST);
         match(LONGV);
         {
            switch ( LA(1)) {
            case MEMORY_GB_SUFFIX:
            {
               AST tmp4_AST = null;
               tmp4_AST = astFactory.create(LT(1));
               astFactory.addASTChild(currentAST, tmp4_AST);
               match(MEMORY_GB_SUFFIX);
               break;
            }
            case MEMORY_TB_SUFFIX:
            {
               AST tmp5_AST = null;
               tmp5_AST = astFactory.create(LT(1));
               astFactory.addASTChild(currentAST, tmp5_AST);
               match(MEMORY_TB_SUFFIX);
               break;
            }
            default:
            {
               throw new NoViableAltException(LT(1), getFilename());
            }
          }
         }
         memoryValue_AST = currentAST.root;
         // Builds the same shape as longValue, but the MEMORY_VALUE root has two children in
         // order: the number, then the suffix token. The evaluators depend on this order when they
         // read getFirstChild() and its next sibling.
         memoryValue_AST = (AST)astFactory.make( (new ASTArray(2)).add(astFactory.create(MEMORY_VALUE,"memory")).add(memoryValue_AST));
         currentAST.root = memoryValue_AST;
         currentAST.child = memoryValue_AST!=null &&memoryValue_AST.getFirstChild()!=null ?
            memoryValue_AST.getFirstChild() : memoryValue_AST;
         currentAST.advanceChildToEnd();
         memoryValue_AST = currentAST.root;
      }
      catch (RecognitionException ex) {
         reportError(ex);
         recover(ex,_tokenSet_1);
      }
      returnAST = memoryValue_AST;
   }
   
   /**
    * The FROM_KEY token becomes a single childless node. The empty brace pair must follow it but
    * adds nothing to the tree.
    */
   public final void fromKeyFunc() throws RecognitionException, TokenStreamException {
      
      returnAST = null;
      ASTPair currentAST = new ASTPair();
      AST fromKeyFunc_AST = null;
      
      try {      // for error handling
         AST tmp6_AST = null;
         tmp6_AST = astFactory.create(LT(1));
         astFactory.addASTChild(currentAST, tmp6_AST);
         match(FROM_KEY);
         match(LEFT_BRACE);
         match(RIGHT_BRACE);
         fromKeyFunc_AST = currentAST.root;
      }
      catch (RecognitionException ex) {
         reportError(ex);
         recover(ex,_tokenSet_1);
      }
      returnAST = fromKeyFunc_AST;
   }
   
   /**
    * FROM_ENTITLEMENT becomes the root, and the STRING between the braces becomes its only child;
    * that string is the id the cost-unit evaluator looks up.
    */
   public final void fromEntitlementFunc() throws RecognitionException, TokenStreamException {
      
      returnAST = null;
      ASTPair currentAST = new ASTPair();
      AST fromEntitlementFunc_AST = null;
      
      try {      // for error handling
         AST tmp9_AST = null;
         tmp9_AST = astFactory.create(LT(1));
         astFactory.makeASTRoot(currentAST, tmp9_AST);
         match(FROM_ENTITLEMENT);
         match(LEFT_BRACE);
         AST tmp11_AST = null;
         tmp11_AST = astFactory.create(LT(1));
         astFactory.addASTChild(currentAST, tmp11_AST);
         match(STRING);
         match(RIGHT_BRACE);
         fromEntitlementFunc_AST = currentAST.root;
      }
      catch (RecognitionException ex) {
         reportError(ex);
         recover(ex,_tokenSet_1);
      }
      returnAST = fromEntitlementFunc_AST;
   }
   
   /**
    * Builds the same shape as fromEntitlementFunc, with FROM_COST_UNIT as the root.
    */
   public final void fromCostUnitFunc() throws RecognitionException, TokenStreamException {
      
      returnAST = null;
      ASTPair currentAST = new ASTPair();
      AST fromCostUnitFunc_AST = null;
      
      try {      // for error handling
         AST tmp13_AST = null;
         tmp13_AST = astFactory.create(LT(1));
         astFactory.makeASTRoot(currentAST, tmp13_AST);
         match(FROM_COST_UNIT);
         match(LEFT_BRACE);
         AST tmp15_AST = null;
         tmp15_AST = astFactory.create(LT(1));
         astFactory.addASTChild(currentAST, tmp15_AST);
         match(STRING);
         match(RIGHT_BRACE);
         fromCostUnitFunc_AST = currentAST.root;
      }
      catch (RecognitionException ex) {
         reportError(ex);
         recover(ex,_tokenSet_1);
      }
      returnAST = fromCostUnitFunc_AST;
   }
   
   /**
    * MULTIPLY becomes the root, with the two comma-separated function arguments as its first and
    * second children. Each argument may itself be a MULTIPLY or SUM, so the tree nests as deeply
    * as the input does.
    */
   public final void multiplyFunc() throws RecognitionException, TokenStreamException {
      
      returnAST = null;
      ASTPair currentAST = new ASTPair();
      AST multiplyFunc_AST = null;
      
      try {      // for error handling
         AST tmp17_AST = null;
         tmp17_AST = astFactory.create(LT(1));
         astFactory.makeASTRoot(currentAST, tmp17_AST);
         match(MULTIPLY);
         match(LEFT_BRACE);
         function();
         astFactory.addASTChild(currentAST, returnAST);
         match(COMMA);
         function();
         astFactory.addASTChild(currentAST, returnAST);
         match(RIGHT_BRACE);
         multiplyFunc_AST = currentAST.root;
      }
      catch (RecognitionException ex) {
         reportError(ex);
         recover(ex,_tokenSet_1);
      }
      returnAST = multiplyFunc_AST;
   }
   
   /**
    * Builds the same shape as multiplyFunc, with SUM as the root.
    */
   public final void sumFunc() throws RecognitionException, TokenStreamException {
      
      returnAST = null;
      ASTPair currentAST = new ASTPair();
      AST sumFunc_AST = null;
      
      try {      // for error handling
         AST tmp21_AST = null;
         tmp21_AST = astFactory.create(LT(1));
         astFactory.makeASTRoot(currentAST, tmp21_AST);
         match(SUM);
         match(LEFT_BRACE);
         function();
         astFactory.addASTChild(currentAST, returnAST);
         match(COMMA);
         function();
         astFactory.addASTChild(currentAST, returnAST);
         match(RIGHT_BRACE);
         sumFunc_AST = currentAST.root;
      }
      catch (RecognitionException ex) {
         reportError(ex);
         recover(ex,_tokenSet_1);
      }
      returnAST = sumFunc_AST;
   }
   
   
   /**
    * Indexed by token type, so each name sits at its code from LimitValueLexerTokenTypes. The
    * entries at 0 and 2 are placeholders, since no token uses those codes.
    */
   public static final String[] _tokenNames = {
      "<0>",
      "EOF",
      "<2>",
      "NULL_TREE_LOOKAHEAD",
      "FROM_KEY",
      "FROM_ENTITLEMENT",
      "FROM_COST_UNIT",
      "CONVERT",
      "MULTIPLY",
      "SUM",
      "LEFT_BRACE",
      "RIGHT_BRACE",
      "COMMA",
      "LONGV",
      "MEMORY_GB_SUFFIX",
      "MEMORY_TB_SUFFIX",
      "STRING",
      "LONG_VALUE",
      "MEMORY_VALUE"
   };
   
   /**
    * Sets no map from token types to node classes, so astFactory builds every node with its
    * default node class.
    */
   protected void buildTokenTypeASTClassMap() {
      tokenTypeToASTClassMap=null;
   }
   
   /**
    * Sets of token types where error recovery stops: _tokenSet_0 is used by limitValue, and
    * _tokenSet_1 by every other rule.
    */
   private static final long[] mk_tokenSet_0() {
      long[] data = { 2L, 0L};
      return data;
   }
   public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
   private static final long[] mk_tokenSet_1() {
      long[] data = { 6146L, 0L};
      return data;
   }
   public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
   
}
