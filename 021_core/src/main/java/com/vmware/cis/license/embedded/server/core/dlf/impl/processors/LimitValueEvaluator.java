package com.vmware.cis.license.embedded.server.core.dlf.impl.processors;

import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData.CostUnit;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData.EnforcementScope;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData.EnforcementType;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData.Entitlement;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataDecoderException;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps DLF enforcement codes to enums and turns limit expressions into numbers, with memory
 * expressed in MB.
 */
public class LimitValueEvaluator {
   public static final String DLF_ATR_ENF_TYPE_NE = "ne";
   public static final String DLF_ATR_ENF_TYPE_HE = "he";
   public static final String DLF_ATR_ENF_TYPE_SE = "se";

   public static final String DLF_ATR_ENF_SCOPE_ASSET = "asset";
   public static final String DLF_ATR_ENF_SCOPE_LICENSE = "license";
   public static final String DLF_ATR_ENF_SCOPE_PRODUCT = "product";

   public static final String MEMORY_SUFFIX_GB = "g";
   public static final String MEMORY_SUFFIX_TB = "t";

   private static final Map<String, EnforcementType> _enfTypeStrToEnfType = new HashMap<>();
   private static final Map<String, EnforcementScope> _enfScopeStrToEnfScope = new HashMap<>();
   static {
      _enfTypeStrToEnfType.put(DLF_ATR_ENF_TYPE_NE, EnforcementType.notEnforced);
      _enfTypeStrToEnfType.put(DLF_ATR_ENF_TYPE_HE, EnforcementType.hardEnforced);
      _enfTypeStrToEnfType.put(DLF_ATR_ENF_TYPE_SE, EnforcementType.softEnforced);

      _enfScopeStrToEnfScope.put(DLF_ATR_ENF_SCOPE_ASSET, EnforcementScope.asset);
      _enfScopeStrToEnfScope.put(DLF_ATR_ENF_SCOPE_LICENSE, EnforcementScope.license);
      _enfScopeStrToEnfScope.put(DLF_ATR_ENF_SCOPE_PRODUCT, EnforcementScope.product);
   }

   /**
    * Unknown or null codes return null; nothing is thrown.
    */
   public EnforcementType evalEnforcementType(String enforcementTypeExpr) {
      return _enfTypeStrToEnfType.get(enforcementTypeExpr);
   }

   public EnforcementScope evalEnforcementScope(String enforcementScopeExpr) {
      return _enfScopeStrToEnfScope.get(enforcementScopeExpr);
   }

   public long evalEntitlementLimitValue(String limitValueExpr) throws DlfLicenseDataDecoderException {
      // A plain number is returned first with no unit conversion, so "512" stays 512.
      try {
         // Check if it is number
         long value = parseAsLong(limitValueExpr);
         return value;
      } catch (DlfLicenseDataDecoderException e) {
      }

      // Check if number with 'g' or 't' char at the end
      if ((limitValueExpr.endsWith(MEMORY_SUFFIX_GB)) //
         || (limitValueExpr.endsWith(MEMORY_SUFFIX_TB))) {

         String memorySuffixExpr = null;
         if (limitValueExpr.endsWith(MEMORY_SUFFIX_GB)) {
            memorySuffixExpr = MEMORY_SUFFIX_GB;
         } else {
            memorySuffixExpr = MEMORY_SUFFIX_TB;
         }
         // With the empty default, a bare "g" or "t" fails to parse and ends at the
         // unrecognized-expression error.
         String valueExpr = "";

         // Obtain the value part (number)
         int endIndex = (limitValueExpr.length() - memorySuffixExpr.length());
         if (endIndex > 0) {
            valueExpr = limitValueExpr.substring(0, endIndex);
         }

         // Examples: "4g" becomes 4096 and "2t" becomes 2097152. A sign is kept, so "-1g" becomes
         // -1024.
         try {
            // Parse the number.
            long value = parseAsLong(valueExpr);
            // Apply conversion so the final value will represent mega bytes.
            value = convertMemoryValue(value, memorySuffixExpr);
            return value;
         } catch (DlfLicenseDataDecoderException e) {
         }
      }

      // Expression is not recognized.
      throw new DlfLicenseDataDecoderException("Unrecognized expression: " + limitValueExpr);
   }

   /**
    * Delegates to the entitlement rules. The entitlement, cost unit and key-limit arguments are
    * not consulted here.
    */
   public long evalCostUnitLimitValue(String limitValueExpr, Map<String, Entitlement> knownEntitlements,
      Map<String, CostUnit> knownCostUnits, long licenseKeyLimit) throws DlfLicenseDataDecoderException {
      return evalEntitlementLimitValue(limitValueExpr);
   }

   /**
    * Removes quotes from the specified string
    *
    * @param quotedValue
    *           quoted value
    * @return the string without first and last characters
    */
   protected static String unquote(String quotedValue) {
      // Strings of length 0 or 1 come back unchanged. Otherwise the first and last characters are
      // removed whatever they are, so "abc" becomes "b".
      if (quotedValue.length() <= 1) {
         return quotedValue;
      }

      return quotedValue.substring(1, quotedValue.length() - 1);
   }

   /**
    * Parses the specified expression as a long.
    *
    * @param valueExpr
    *           expression to parse
    * @return parsed value
    *
    * @throws DlfLicenseDataDecoderException
    *            if the expression is not a valid long
    */
   protected static long parseAsLong(String valueExpr) throws DlfLicenseDataDecoderException {
      try {
         // A leading sign is allowed. Whitespace, suffixes, null and out-of-range values all
         // become DlfLicenseDataDecoderException.
         long value = Long.parseLong(valueExpr);
         return value;
      } catch (NumberFormatException e) {
         throw new DlfLicenseDataDecoderException("Unable to parse " + valueExpr + " as long.", e);
      }
   }

   protected static long convertMemoryValue(long value, String memorySuffixExpr) {
      // License server is capable of transforming memory values given in giga bytes or tera bytes to
      // values given in mega bytes.

      if (MEMORY_SUFFIX_GB.equals(memorySuffixExpr)) {
         value = value * 1024;
      } else if (MEMORY_SUFFIX_TB.equals(memorySuffixExpr)) {
         value = value * 1024 * 1024;
      }

      return value;
   }

}
