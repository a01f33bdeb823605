/*
 * Builds the cost units of a license from its extended attributes. A legacy unit comes from the
 * capacityType attribute, with its enforcement chosen by the se and ne flags. Newer units come
 * from the costUnit attribute, a list of items separated by '&', each with four ':'-separated
 * fields. Legacy units are computed first and handed to the new-format parser so limit expressions
 * can see them. Both results are merged in insertion order, and a new-format unit replaces a
 * legacy unit with the same id.
 */
package com.vmware.cis.license.embedded.server.core.dlf.impl.processors;

import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData.CostUnit;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData.EnforcementScope;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData.EnforcementType;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData.Entitlement;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataDecoderException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class CostUnitsProcessor {
   public static final String DELIMITER_PROPERTIES = ":";
   public static final String DELIMITER_COST_UNITS = "&";

   /**
    * Turns each costUnit item's enforcement-type, scope and limit strings into values.
    */
   private final LimitValueEvaluator _limitValueEvaluator;

   public CostUnitsProcessor(LimitValueEvaluator limitValueEvaluator) {
      this._limitValueEvaluator = limitValueEvaluator;
   }

   public List<CostUnit> getCostUnits(Map<String, String> extendedAttributes, List<Entitlement> entitlements,
      long licenseKeyLimit) throws DlfLicenseDataDecoderException {
      // LinkedHashMap keeps first-insertion order, and a later put with the same id replaces the
      // value without moving it.
      Map<String, CostUnit> result = new LinkedHashMap<>();

      Map<String, Entitlement> _idToEnitlement = new LinkedHashMap<>();
      // If two entitlements share an id, the last one wins in this lookup.
      for (Entitlement entitlement : entitlements) {
         _idToEnitlement.put(entitlement.getId(), entitlement);
      }

      Map<String, CostUnit> legacyCostUnits =
         getCostUnitsFromLegacyFormat(extendedAttributes, _idToEnitlement, licenseKeyLimit);
      result.putAll(legacyCostUnits);

      Map<String, CostUnit> newlyCostUnits =
         getCostUnitsFromNewFormat(extendedAttributes, _idToEnitlement, legacyCostUnits, licenseKeyLimit);
      // Example: capacityType "cpu" together with a costUnit item "cpu:..." leaves one "cpu" unit,
      // the new-format one.
      result.putAll(newlyCostUnits);

      return new ArrayList<>(result.values());
   }

   // Cost units which are as part of "old" format of dlf's.
   Map<String, CostUnit> getCostUnitsFromLegacyFormat(Map<String, String> extendedAttributes,
      Map<String, Entitlement> entitlements, long licenseKeyLimit) {
      Map<String, CostUnit> result = new LinkedHashMap<>();

      String capacityType = extendedAttributes.get("capacityType");
      if (capacityType != null) {
         // Presence alone decides the enforcement, whatever the value: "se" beats "ne", and with
         // neither flag the unit is hard enforced.
         EnforcementType enforcementType = EnforcementType.hardEnforced;
         if (extendedAttributes.get("se") != null) {
            enforcementType = EnforcementType.softEnforced;
         } else if (extendedAttributes.get("ne") != null) {
            enforcementType = EnforcementType.notEnforced;
         }

         // Example: capacityType "vram" with licenseKeyLimit 64 gives a limit of 65536 (64 *
         // 1024); the change stays local because the long is passed by value.
         if ("vram".equals(capacityType)) {
            // For vRAM dlf specifies limit in GB.
            licenseKeyLimit *= 1024;
         }
         // The unit's id is the capacityType value itself, and its scope is always the license.
         CostUnit unit = new CostUnit(capacityType, licenseKeyLimit, enforcementType, EnforcementScope.license);
         result.put(unit.getId(), unit);
      }

      return result;
   }

   Map<String, CostUnit> getCostUnitsFromNewFormat(Map<String, String> extendedAttributes,
      Map<String, Entitlement> entitlements, Map<String, CostUnit> legacyCostUnits, long licenseKeyLimit)
      throws DlfLicenseDataDecoderException {
      Map<String, CostUnit> costUnits = new LinkedHashMap<>();
      // Seeded with the legacy units so the first costUnit item can already refer to them; the map
      // grows as each item is parsed.
      Map<String, CostUnit> alreadyProcessedCostUnits = new LinkedHashMap<>();
      alreadyProcessedCostUnits.putAll(legacyCostUnits);

      String costUnitsValueExpr = extendedAttributes.get("costUnit");
      if (costUnitsValueExpr != null) {
         // StringTokenizer skips empty tokens, so "a&&b" yields two items and an empty costUnit
         // value yields none.
         StringTokenizer itemsTokenizer = new StringTokenizer(costUnitsValueExpr, DELIMITER_COST_UNITS);

         while (itemsTokenizer.hasMoreTokens()) {
            String costUnitItemValueExpr = itemsTokenizer.nextToken();
            StringTokenizer itemPropertiesTokenizer = new StringTokenizer(costUnitItemValueExpr, DELIMITER_PROPERTIES);

            // Exactly four fields are required (id, enforcement type, scope, limit expression),
            // for example "vram:he:license:64g". Empty fields collapse, so "x::license:5" counts
            // three and throws.
            if (itemPropertiesTokenizer.countTokens() != 4) {
               throw new DlfLicenseDataDecoderException("Invalid cost unit format: " + costUnitItemValueExpr);
            }

            String id = itemPropertiesTokenizer.nextToken();
            String enforcementType = itemPropertiesTokenizer.nextToken();
            String enforcementScope = itemPropertiesTokenizer.nextToken();
            String valueExpr = itemPropertiesTokenizer.nextToken();

            // LimitValueEvaluator's own implementation reads only the expression and ignores the
            // entitlements, the units so far and the key limit.
            long limitValue = _limitValueEvaluator.evalCostUnitLimitValue(valueExpr, entitlements, //
               alreadyProcessedCostUnits, licenseKeyLimit);

            // Unknown type or scope strings come back as null from the evaluator's lookup tables
            // rather than raising an error.
            CostUnit costUnit = new Entitlement(id, limitValue, //
               _limitValueEvaluator.evalEnforcementType(enforcementType), //
               _limitValueEvaluator.evalEnforcementScope(enforcementScope));

            // Add also already processed cost unit to list of alreadyProcessedCostUnits so
            // that next cost units can resolve their formulas.
            alreadyProcessedCostUnits.put(id, costUnit);

            // A repeated id replaces the earlier item's value but keeps its original position.
            costUnits.put(id, costUnit);
         }
      }

      return costUnits;
   }
}
