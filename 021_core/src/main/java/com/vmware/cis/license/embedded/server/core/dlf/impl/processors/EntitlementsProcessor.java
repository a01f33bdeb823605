/*
 * Collects the entitlements of a license from its extended attributes. Implicit entitlements come
 * from four fixed attributes, each mapped to an id with a set enforcement type and scope. Explicit
 * ones come from the entitlement attribute, parsed as '&'-separated items of four ':'-separated
 * fields. Both sets are keyed by id and merged with the implicit set first, so an explicit item
 * with the same id replaces the implicit one but keeps its place. Any limit string that cannot be
 * parsed aborts the whole call with DlfLicenseDataDecoderException.
 */
package com.vmware.cis.license.embedded.server.core.dlf.impl.processors;

import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData.EnforcementScope;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData.EnforcementType;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData.Entitlement;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataDecoderException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class EntitlementsProcessor {
   public static final String DELIMITER_PROPERTIES = ":";
   public static final String DELIMITER_ENTITLEMENTS = "&";

   /**
    * Shared evaluator that converts limit, enforcement-type and scope strings.
    */
   private final LimitValueEvaluator _limitValueEvaluator;

   public EntitlementsProcessor(LimitValueEvaluator limitValueEvaluator) {
      this._limitValueEvaluator = limitValueEvaluator;
   }

   public List<Entitlement> getEntitlements(Map<String, String> extendedAttributes)
      throws DlfLicenseDataDecoderException {

      // Insertion order makes the output list the implicit entitlements in their fixed order,
      // followed by explicit ones with new ids.
      Map<String, Entitlement> result = new LinkedHashMap<>();

      Map<String, Entitlement> implicitEntitlements = getImplicitEntitlements(extendedAttributes);
      result.putAll(implicitEntitlements);

      Map<String, Entitlement> explicitEntitlements = getExplicitEntitlements(extendedAttributes);
      result.putAll(explicitEntitlements);
      // Only latter entries override earlier. See javadoc for putAll
      // In case conflict happens entitlements defined in attribute entitlement have precedence
      // over entitlements defined in other attributes.

      return new ArrayList<>(result.values());
   }

   Map<String, Entitlement> getImplicitEntitlements(Map<String, String> extendedAttributes)
      throws DlfLicenseDataDecoderException {

      Map<String, Entitlement> idToEntitlement = new LinkedHashMap<>();

      // For the two RAM entries the attribute key and the resulting id differ only in case, so key
      // "MaxRamPerCpu" yields id "maxRamPerCpu". maxHOST is the only one scoped to the asset; the
      // rest are scoped to the license.
      buildLegacyEntitlmentIfExists("MaxRamPerCpu", //
         "maxRamPerCpu", EnforcementType.hardEnforced, EnforcementScope.license, //
         extendedAttributes, idToEntitlement);

      buildLegacyEntitlmentIfExists("MinRamPerCpu", //
         "minRamPerCpu", EnforcementType.hardEnforced, EnforcementScope.license, //
         extendedAttributes, idToEntitlement);

      buildLegacyEntitlmentIfExists("maxHOST", //
         "maxHOST", EnforcementType.hardEnforced, EnforcementScope.asset, //
         extendedAttributes, idToEntitlement);

      buildLegacyEntitlmentIfExists("maxVRAM", //
         "maxVRAM", EnforcementType.hardEnforced, EnforcementScope.license, //
         extendedAttributes, idToEntitlement);


      return idToEntitlement;
   }

   /**
    * Whether the key is present decides, not its value. An entry already in the map under the same
    * id is replaced.
    */
   void buildLegacyEntitlmentIfExists(String entitlementId, String entitlementIdDisplayName, //
      EnforcementType enforcementType, EnforcementScope enforcementScope, //
      Map<String, String> extendedAttributes, Map<String, Entitlement> idToEntitlement)
      throws DlfLicenseDataDecoderException {

      if (extendedAttributes.containsKey(entitlementId)) {
         String value = extendedAttributes.get(entitlementId);

         String id = entitlementIdDisplayName;
         Entitlement entitlement = buildLegacyEntitlement(id, enforcementType, enforcementScope, value);
         idToEntitlement.put(id, entitlement);
      }
   }


   /**
    * Examples traced through the evaluator: "8" gives 8, "16g" gives 16384, and "2t" gives 2097152
    * (2 * 1024 * 1024). Any other form throws.
    */
   public Entitlement buildLegacyEntitlement(String id, EnforcementType enforcementType,
      EnforcementScope enforcementScope, String limitValue) throws DlfLicenseDataDecoderException {
      long capacity = _limitValueEvaluator.evalEntitlementLimitValue(limitValue);
      Entitlement entitlement = new Entitlement(id, capacity, enforcementType, enforcementScope);
      return entitlement;
   }



   Map<String, Entitlement> getExplicitEntitlements(Map<String, String> extendedAttributes)
      throws DlfLicenseDataDecoderException {
      Map<String, Entitlement> entitlements = new LinkedHashMap<>();

      // When the attribute is absent the map stays empty, so getEntitlements then holds only
      // implicit entries.
      String entitlementsValueExpr = extendedAttributes.get("entitlement");
      if (entitlementsValueExpr != null) {
         entitlements = parseEntitlements(entitlementsValueExpr);
      }

      return entitlements;
   }

   Map<String, Entitlement> parseEntitlements(String entitlementsValueExpr)
      throws DlfLicenseDataDecoderException {
      Map<String, Entitlement> entitlements = new LinkedHashMap<>();

      // Empty items between consecutive '&' are skipped by the tokenizer.
      StringTokenizer itemsTokenizer = new StringTokenizer(entitlementsValueExpr, DELIMITER_ENTITLEMENTS);

      while (itemsTokenizer.hasMoreTokens()) {
         String entitlementItemValueExpr = itemsTokenizer.nextToken();
         StringTokenizer itemPropertiesTokenizer = new StringTokenizer(entitlementItemValueExpr, DELIMITER_PROPERTIES);

         // Example item "maxVRAM:he:license:512g" gives id maxVRAM, hard enforced, license scope,
         // limit 524288. Empty fields collapse and can drop the count below four.
         if (itemPropertiesTokenizer.countTokens() != 4) {
            throw new DlfLicenseDataDecoderException("Invalid cost unit format: " + entitlementItemValueExpr);
         }

         String id = itemPropertiesTokenizer.nextToken();
         String enforcementType = itemPropertiesTokenizer.nextToken();
         String enforcementScope = itemPropertiesTokenizer.nextToken();
         String valueExpr = itemPropertiesTokenizer.nextToken();
         // An entitlement limit cannot refer to other values; only a plain number or a number
         // ending in g or t is accepted.
         long limitValue = _limitValueEvaluator.evalEntitlementLimitValue(valueExpr);

         // An unknown type or scope string, such as "hard", maps to null instead of causing an
         // error.
         Entitlement entitlement = new Entitlement(id, limitValue, //
            _limitValueEvaluator.evalEnforcementType(enforcementType), //
            _limitValueEvaluator.evalEnforcementScope(enforcementScope));

         // A later item with the same id overwrites the earlier one.
         entitlements.put(id, entitlement);
      }

      return entitlements;
   }
}
