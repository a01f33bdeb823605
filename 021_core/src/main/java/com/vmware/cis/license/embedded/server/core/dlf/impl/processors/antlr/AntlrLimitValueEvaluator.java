/*
 * Turns a limit value expression string into a number in two steps. First, parseLimitValueExpr
 * runs the lexer and parser to get an AST. Then one of two nested tree walkers evaluates that tree
 * recursively. The entitlement walker handles only literal numbers, memory values and the MULTIPLY
 * and SUM forms. The cost-unit walker also resolves FROM_KEY, FROM_ENTITLEMENT and FROM_COST_UNIT
 * nodes against the caller's key limit and the maps of entitlements and cost units passed in.
 * Every call reparses the string and uses a fresh walker that holds no state, and every failure is
 * reported as DlfLicenseDataDecoderException.
 */
package com.vmware.cis.license.embedded.server.core.dlf.impl.processors.antlr;

import antlr.collections.AST;

import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataDecoderException;
import com.vmware.cis.license.embedded.server.core.dlf.impl.processors.LimitValueEvaluator;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class AntlrLimitValueEvaluator extends LimitValueEvaluator {

   public AntlrLimitValueEvaluator() {
   }

   @Override
   public long evalEntitlementLimitValue(String limitValueExpr) throws DlfLicenseDataDecoderException {
      AST ast = parseLimitValueExpr(limitValueExpr);
      EntitlementLimitValueEvaluator evaluator = new EntitlementLimitValueEvaluator();
      // A tree containing a FROM_KEY, FROM_ENTITLEMENT or FROM_COST_UNIT node is rejected by this
      // walker with an "Unrecognized token" exception, because only the cost-unit walker can
      // resolve those nodes.
      return evaluator.eval(ast);
   }

   @Override
   public long evalCostUnitLimitValue(String limitValueExpr,
                                            Map<String, DlfLicenseData.Entitlement> knownEntitlements,
                                            Map<String, DlfLicenseData.CostUnit> knownCostUnits,
                                            long licenseKeyLimit) throws DlfLicenseDataDecoderException {
      AST ast = parseLimitValueExpr(limitValueExpr);
      CostUnitLimitValueEvaluator evaluator = new CostUnitLimitValueEvaluator();
      // Wherever a FROM_KEY node appears, licenseKeyLimit is used as its value. The two maps are
      // read only at FROM_ENTITLEMENT and FROM_COST_UNIT nodes, so an expression without them
      // never touches the maps.
      return evaluator.eval(ast, knownEntitlements, knownCostUnits, licenseKeyLimit);
   }

   // =========================================================================
   // Helper methods
   // =========================================================================

   static AST parseLimitValueExpr(String limitValueExpr)
         throws DlfLicenseDataDecoderException {
      // Antlr infrastructure
      ByteArrayInputStream in;

      // The lexer reads the expression as UTF-8 bytes. Every Java platform must support UTF-8, so
      // this catch only wraps the checked exception.
      try {
         in = new ByteArrayInputStream(limitValueExpr.getBytes("UTF-8"));
      } catch (UnsupportedEncodingException e) {
         throw new DlfLicenseDataDecoderException(
               "Unable to parse limit value " + limitValueExpr + " (encoding error):", e);
      }
      LimitValueLexer lexer = new LimitValueLexer(in);
      LimitValueParser parser = new LimitValueParser(lexer);
      // The grammar rules catch and recover from their own RecognitionExceptions, so this catch
      // mainly sees TokenStreamExceptions from the lexer, which those rules do not catch.
      try {
         parser.limitValue();
      } catch (Exception e) {
         throw new DlfLicenseDataDecoderException(
               "Unable to parse limit value " + limitValueExpr + " (parser error):", e);
      }

      AST ast = parser.getAST();
      // A null tree is the usual sign of a syntax error. For example, "sum" with two arguments
      // followed by an extra number parses the function, but match(EOF) then fails in limitValue,
      // which leaves the AST null.
      if (ast == null) {
         throw new DlfLicenseDataDecoderException(
               "Unable to parse limit value " + limitValueExpr + " (AST empty)");
      }
      return ast;
   }

   // =========================================================================
   // Evaluators
   // =========================================================================

   /**
    * Evaluates limit values for {@link DlfLicenseData.Entitlement}s.
    */
   public static class EntitlementLimitValueEvaluator {

      /**
       * Evaluates the subtree by its root node type. LONG_VALUE and MEMORY_VALUE read the number
       * from the first child, and MEMORY_VALUE also reads the suffix from that child's next
       * sibling; both go through the base-class helpers. MULTIPLY and SUM evaluate both children
       * and combine them. If a MULTIPLY has a leaf worth 2 and a SUM of leaves worth 3 and 4, the
       * result is 2 * (3 + 4) = 14. Long arithmetic wraps on overflow without raising an
       * exception.
       */
      public long eval(AST ast) throws DlfLicenseDataDecoderException {
         int tokenType = ast.getType();
         long value = 0;

         if (LimitValueLexerTokenTypes.LONG_VALUE == tokenType) {
            String valueExpr = ast.getFirstChild().getText();
            value = parseAsLong(valueExpr);
         } else if (LimitValueLexerTokenTypes.MEMORY_VALUE == tokenType) {
            String valueExpr = ast.getFirstChild().getText();
            String memorySuffixExpr = ast.getFirstChild().getNextSibling().getText();
            value = parseAsLong(valueExpr);
            value = convertMemoryValue(value, memorySuffixExpr);
         } else if (LimitValueLexerTokenTypes.MULTIPLY == tokenType) {
            long value1 = eval(ast.getFirstChild());
            long value2 = eval(ast.getFirstChild().getNextSibling());
            value = value1 * value2;
         } else if (LimitValueLexerTokenTypes.SUM == tokenType) {
            long value1 = eval(ast.getFirstChild());
            long value2 = eval(ast.getFirstChild().getNextSibling());
            value = value1 + value2;
         } else {
            // Any other node type, including the FROM_* nodes the cost-unit walker accepts, ends
            // evaluation with this exception.
            throw new DlfLicenseDataDecoderException("Unrecognized token: " + ast.getText());
         }
         return value;
      }
   }

   /**
    * Evaluates limit values for {@link DlfLicenseData.CostUnit}s.
    */
   public static class CostUnitLimitValueEvaluator {

      /**
       * Uses the same recursion as the entitlement walker, plus three more leaf kinds. FROM_KEY
       * yields licenseKeyLimit. FROM_ENTITLEMENT and FROM_COST_UNIT look up the unquoted text of
       * their single STRING child in the matching map and yield that entry's capacity. All three
       * context arguments are passed unchanged into every recursive call.
       */
      public long eval(AST ast,
            Map<String, DlfLicenseData.Entitlement> knownEntitlements,
            Map<String, DlfLicenseData.CostUnit> knownCostUnits,
            long licenseKeyLimit) throws DlfLicenseDataDecoderException {
         int tokenType = ast.getType();
         long value = 0;

         if (LimitValueLexerTokenTypes.LONG_VALUE == tokenType) {
            String valueExpr = ast.getFirstChild().getText();
            value = parseAsLong(valueExpr);
         } else if (LimitValueLexerTokenTypes.MEMORY_VALUE == tokenType) {
            String valueExpr = ast.getFirstChild().getText();
            String memorySuffixExpr = ast.getFirstChild().getNextSibling().getText();
            value = parseAsLong(valueExpr);
            value = convertMemoryValue(value, memorySuffixExpr);
         } else if (LimitValueLexerTokenTypes.FROM_KEY == tokenType) {
            value = licenseKeyLimit;
         } else if (LimitValueLexerTokenTypes.FROM_ENTITLEMENT == tokenType) {
            String entitlementId = unquote(ast.getFirstChild().getText());
            DlfLicenseData.Entitlement entitlment = knownEntitlements.get(entitlementId);
            // An id that is not in the map fails the whole expression rather than counting as zero
            // capacity.
            if (entitlment == null) {
               throw new DlfLicenseDataDecoderException
                  ("Unable to find entitlement with id: " + entitlementId);
            }
            value = entitlment.getCapacity();
         } else if (LimitValueLexerTokenTypes.FROM_COST_UNIT == tokenType) {
            String costUnitId = unquote(ast.getFirstChild().getText());
            DlfLicenseData.CostUnit costUnit = knownCostUnits.get(costUnitId);
            // Unknown cost unit ids likewise fail the whole expression.
            if (costUnit == null) {
               throw new DlfLicenseDataDecoderException
                  ("Unable to find cost unit with id: " + costUnitId);
            }
            value = costUnit.getCapacity();
         } else if (LimitValueLexerTokenTypes.MULTIPLY == tokenType) {
            long value1 = eval(ast.getFirstChild(), knownEntitlements, knownCostUnits, licenseKeyLimit);
            long value2 = eval(ast.getFirstChild().getNextSibling(), knownEntitlements, knownCostUnits, licenseKeyLimit);
            value = value1 * value2;
         } else if (LimitValueLexerTokenTypes.SUM == tokenType) {
            long value1 = eval(ast.getFirstChild(), knownEntitlements, knownCostUnits, licenseKeyLimit);
            long value2 = eval(ast.getFirstChild().getNextSibling(), knownEntitlements, knownCostUnits, licenseKeyLimit);
            value = value1 + value2;
         } else {
            throw new DlfLicenseDataDecoderException("Unrecognized token: " + ast.getText());
         }
         return value;
      }
   }
}
