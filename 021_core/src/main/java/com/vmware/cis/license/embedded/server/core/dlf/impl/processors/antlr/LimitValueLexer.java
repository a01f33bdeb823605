/*
 * Splits a limit value expression into tokens: nextToken chooses a rule from the next character,
 * and each rule consumes characters into the shared text buffer and leaves its token in
 * _returnToken. The whitespace rule leaves it null, which sends nextToken round its loop again.
 * Char stream failures leave as TokenStreamIOException or TokenStreamException, so callers only
 * handle TokenStreamException.
 */
package com.vmware.cis.license.embedded.server.core.dlf.impl.processors.antlr;

import antlr.ANTLRHashString;
import antlr.ByteBuffer;
import antlr.CharBuffer;
import antlr.CharScanner;
import antlr.CharStreamException;
import antlr.CharStreamIOException;
import antlr.InputBuffer;
import antlr.LexerSharedInputState;
import antlr.NoViableAltForCharException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;
import antlr.TokenStreamRecognitionException;

import java.io.InputStream;
import java.io.Reader;
import java.util.Hashtable;

/**
 * Lexer for limit value expressions such as <code>multiply(fromKey(), 2g)</code> or
 * <code>sum(fromEntitlement("vram"), 512)</code>, feeding {@link LimitValueParser}.
 * Words are looked up in the literals table (function names and the lower case memory suffixes
 * 'g' and 't'); an unknown word, or any other character, is a lexer error that the parser sees
 * as a TokenStreamRecognitionException. Blanks between tokens are skipped.
 */
public class LimitValueLexer extends CharScanner implements LimitValueLexerTokenTypes, TokenStream {

   /**
    * Byte streams, readers and buffers all lead to the shared-state constructor, which sets the
    * case rules and keywords.
    */
   public LimitValueLexer(InputStream in) {
      this(new ByteBuffer(in));
   }

   public LimitValueLexer(Reader in) {
      this(new CharBuffer(in));
   }

   public LimitValueLexer(InputBuffer ib) {
      this(new LexerSharedInputState(ib));
   }

   public LimitValueLexer(LexerSharedInputState state) {
      super(state);
      // Keywords match case-sensitively, so "Sum" or "G" find no entry and mWORD rejects them.
      caseSensitiveLiterals = true;
      setCaseSensitive(true);
      literals = new Hashtable();
      literals.put(new ANTLRHashString("fromKey", this), Integer.valueOf(FROM_KEY));
      literals.put(new ANTLRHashString("fromEntitlement", this), Integer.valueOf(FROM_ENTITLEMENT));
      literals.put(new ANTLRHashString("fromCostUnit", this), Integer.valueOf(FROM_COST_UNIT));
      literals.put(new ANTLRHashString("convert", this), Integer.valueOf(CONVERT));
      literals.put(new ANTLRHashString("multiply", this), Integer.valueOf(MULTIPLY));
      literals.put(new ANTLRHashString("sum", this), Integer.valueOf(SUM));
      // The suffixes are plain words: "2g" lexes as LONGV "2" then MEMORY_GB_SUFFIX "g", while
      // "2gb" fails because mWORD reads the whole word "gb".
      literals.put(new ANTLRHashString("g", this), Integer.valueOf(MEMORY_GB_SUFFIX));
      literals.put(new ANTLRHashString("t", this), Integer.valueOf(MEMORY_TB_SUFFIX));
   }

   public Token nextToken() throws TokenStreamException {
      tryAgain:
      for (;;) {
         // Empties the text buffer, so each rule's begin offset (text.length()) is 0 and the token
         // text starts clean.
         resetText();
         try {   // for char stream error handling
            try {   // for lexical error handling
               switch (LA(1)) {
               case ' ': case '\t': case '\r': case '\n':
               {
                  mWS();
                  break;
               }
               case '(':
               {
                  mSingle(LEFT_BRACE, '(');
                  break;
               }
               case ')':
               {
                  mSingle(RIGHT_BRACE, ')');
                  break;
               }
               case ',':
               {
                  mSingle(COMMA, ',');
                  break;
               }
               case '"': case '\'':
               {
                  mSTRING();
                  break;
               }
               default:
               {
                  // Digits start a number and letters a word; any other character, such as '-' or
                  // '*', throws NoViableAltForCharException.
                  if (LA(1) >= '0' && LA(1) <= '9') {
                     mLONGV();
                  } else if (Character.isLetter(LA(1))) {
                     mWORD();
                  } else if (LA(1) == EOF_CHAR) {
                     uponEOF();
                     _returnToken = makeToken(Token.EOF_TYPE);
                  } else {
                     throw new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
                  }
               }
               }
               if (_returnToken == null) {
                  continue tryAgain; // found SKIP token
               }
               return _returnToken;
            } catch (RecognitionException e) {
               // Wrapped because nextToken may only throw TokenStreamException; the parser gets
               // the original error inside.
               throw new TokenStreamRecognitionException(e);
            }
         } catch (CharStreamException cse) {
            // An I/O failure keeps its IOException; any other char stream error keeps only its
            // message.
            if (cse instanceof CharStreamIOException) {
               throw new TokenStreamIOException(((CharStreamIOException) cse).io);
            }
            throw new TokenStreamException(cse.getMessage());
         }
      }
   }

   protected final void mWS() throws RecognitionException, CharStreamException {
      // Consumes the whole run of blanks at once; newline() counts lines so later error positions
      // report the right line.
      while (LA(1) == ' ' || LA(1) == '\t' || LA(1) == '\r' || LA(1) == '\n') {
         if (LA(1) == '\n') {
            newline();
         }
         consume();
      }
      _returnToken = null;
   }

   protected final void mSingle(int ttype, char c) throws RecognitionException, CharStreamException {
      // match throws if LA(1) is not c; the text is set from c directly.
      match(c);
      _returnToken = makeToken(ttype);
      _returnToken.setText(String.valueOf(c));
   }

   /** Digits only: a sign is not part of a limit value. */
   public final void mLONGV() throws RecognitionException, CharStreamException {
      int _begin = text.length();
      // At least one digit, then every following digit; the number of digits is not limited here.
      do {
         matchRange('0', '9');
      } while (LA(1) >= '0' && LA(1) <= '9');
      makeTextToken(LONGV, _begin);
   }

   /** A quoted id; the quotes stay in the text (the evaluator unquotes it). */
   public final void mSTRING() throws RecognitionException, CharStreamException {
      int _begin = text.length();
      char quote = LA(1);
      match(quote);
      // Everything up to the same quote kind, blanks and the other quote kind included, belongs to
      // the string: "a'b" is one STRING. At end of input with no closing quote, the match after
      // the loop fails with a recognition error.
      while (LA(1) != quote && LA(1) != EOF_CHAR) {
         consume();
      }
      match(quote);
      makeTextToken(STRING, _begin);
   }

   public final void mWORD() throws RecognitionException, CharStreamException {
      int _begin = text.length();
      // Taken before consuming, so an unknown-word error points at the word's first character.
      int line = getLine();
      int column = getColumn();
      while (Character.isLetter(LA(1))) {
         consume();
      }
      // testLiteralsTable returns the given INVALID_TYPE when the text has no entry, e.g. for
      // "fromkey" or "max".
      int _ttype = testLiteralsTable(Token.INVALID_TYPE);
      if (_ttype == Token.INVALID_TYPE) {
         throw new RecognitionException("unexpected word: " + getText(), getFilename(), line, column);
      }
      makeTextToken(_ttype, _begin);
   }

   private void makeTextToken(int ttype, int begin) {
      _returnToken = makeToken(ttype);
      // Takes the characters from begin to the end of the buffer; for STRING this includes both
      // quotes.
      _returnToken.setText(new String(text.getBuffer(), begin, text.length() - begin));
   }
}
