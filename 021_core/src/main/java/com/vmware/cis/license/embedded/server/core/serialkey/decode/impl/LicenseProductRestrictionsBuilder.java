/*
 * Turns the DLF license data unlocked by several serial keys into one LicenseProductRestriction
 * per product. build first checks that every key unlocks the same capability ids with the same
 * expiration dates. buildRestrictions then groups each key's data by product and builds
 * capabilities once, from the first key, through the injected factory. For each key it picks the
 * highest file-version data per product, turns its cost units into limits and aggregates those
 * limits across keys. The restrictions are assembled from these parts and sorted by suite
 * priority, family name and version.
 */
package com.vmware.cis.license.embedded.server.core.serialkey.decode.impl;

import com.vmware.cis.license.common.domain.ProductUtil;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.misc.VersionUtil;
import com.vmware.cis.license.common.evdatix.EvdatixUtil;
import com.vmware.cis.license.embedded.server.core.dlf.DlfConstants;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataDecoderException;
import com.vmware.cis.license.embedded.server.core.misc.CostUnitUtil;
import com.vmware.cis.license.embedded.server.core.serialkey.decode.LicenseProductCapabilityFactory;
import com.vmware.vim.binding.cis.license.CostUnitLimit;
import com.vmware.vim.binding.cis.license.LicenseProductCapability;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.LimitEnforcementType;
import com.vmware.vim.binding.cis.license.Product;
import com.vmware.vim.binding.cis.license.ProductFamily;
import com.vmware.vim.binding.impl.cis.license.CostUnitLimitImpl;
import com.vmware.vim.binding.impl.cis.license.LicenseProductRestrictionImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LicenseProductRestrictionsBuilder {

   /**
    * Builds one capability per DLF data object; this may be the caching factory, in which case
    * capabilities are shared objects.
    */
   private final LicenseProductCapabilityFactory _capabilityFactory;

   public LicenseProductRestrictionsBuilder(
         LicenseProductCapabilityFactory capabilityFactory) {
      _capabilityFactory = capabilityFactory;
   }

   /**
    * Returns an empty list for a null or key-less map and throws DlfLicenseDataDecoderException
    * when validation fails; otherwise every product found in the first key's data yields one
    * restriction.
    */
   public List<LicenseProductRestriction> build(Map<String, List<DlfLicenseData>> serialKeyToDlfData, Calendar endUserDate)
         throws DlfLicenseDataDecoderException {
      if (serialKeyToDlfData == null || Util.isNullOrEmpty(serialKeyToDlfData.keySet())) {
         return Collections.emptyList();
      }

      // Validate setup:
      validate(serialKeyToDlfData);

      List<LicenseProductRestriction> restrictions = buildRestrictions(
            serialKeyToDlfData, endUserDate);

      return restrictions;
   }

   /**
    * Uses the first key's list, indexed by capability id, as the reference that every key,
    * including the first, must match. Each list must have as many entries as the reference has
    * distinct ids, so duplicate ids within a list make the sizes differ and the check throw. Every
    * capability id must exist in the reference, and expiration dates must match: a null reference
    * date requires null, and otherwise the dates must be equal.
    */
   private static void validate(Map<String, List<DlfLicenseData>> serialKeyToDlfsData)
         throws DlfLicenseDataDecoderException {
      Map<String, DlfLicenseData> dlfDataIdToDlfData = new HashMap<String, DlfLicenseData>();

      // The map is known to be non-empty here because build returns early otherwise; which key
      // counts as first depends on the map's iteration order.
      String firstKey = serialKeyToDlfsData.keySet().iterator().next();
      for (DlfLicenseData dlfData : serialKeyToDlfsData.get(firstKey)) {
         dlfDataIdToDlfData.put(dlfData.getProductCapabilityId(), dlfData);
      }

      for (String serialKey : serialKeyToDlfsData.keySet()) {
         List<DlfLicenseData> dlfsData = serialKeyToDlfsData.get(serialKey);

         // Checks the count before the per-id lookup, so a list that is a strict subset or
         // superset of the reference fails early.
         if (dlfsData.size() != dlfDataIdToDlfData.values().size()) {
            throw new DlfLicenseDataDecoderException(
                  DlfLicenseDataDecoderException.ReasonType.INTERNAL,
                  "Inconsistent license data provided. " +
                  "The serial keys unlock different set of license data objects");
         }

         for (DlfLicenseData dlfData : dlfsData) {
            DlfLicenseData dlfDataToMatch = dlfDataIdToDlfData.get(dlfData.getProductCapabilityId());
            if (dlfDataToMatch == null) {
               throw new DlfLicenseDataDecoderException(
                     DlfLicenseDataDecoderException.ReasonType.INTERNAL,
                     "Inconsistent license data provided. " +
                     "The serial keys unlock different set of license data objects");
            }

            // Null dates are handled separately so that equals is never called on a null reference
            // date; for example, a null reference date paired with any non-null date throws.
            if (dlfDataToMatch.getExpirationDate() == null) {
               if (dlfData.getExpirationDate() != null) {
                  throw new DlfLicenseDataDecoderException(
                        DlfLicenseDataDecoderException.ReasonType.INTERNAL,
                        "Inconsistent license data provided. " +
                        "All license data objects must have the same expiration date");
               }
            } else if (!dlfDataToMatch.getExpirationDate().equals(dlfData.getExpirationDate())) {
               throw new DlfLicenseDataDecoderException(
                     DlfLicenseDataDecoderException.ReasonType.INTERNAL,
                     "Inconsistent license data provided. " +
                     "All license data objects must have the same expiration date");
            }
         }
      }
   }

   /**
    * Walks every serial key, grouping its data by product each time. Capabilities are built only
    * for the first key. Cost unit limits are computed from each key's highest-version data and
    * summed into one per-product list.
    */
   private List<LicenseProductRestriction> buildRestrictions(
         Map<String, List<DlfLicenseData>> serialKeyToDlfsData, Calendar endUserDate) {

      // Overwritten on every key, so the products are built from the highest data of the last key
      // iterated.
      Map<String, DlfLicenseData> productIdToHighestDlfData = null;

      // Stays null until the first key is processed, which lets later keys skip capability
      // creation.
      Map<String, List<LicenseProductCapability>> productIdToCapabilites = null;
      // Accumulates across keys. The first key's lists are stored as-is and later keys are
      // aggregated into those same list objects.
      Map<String, List<CostUnitLimit>> productIdToMergedCostUnitLimits =
            new HashMap<String, List<CostUnitLimit>>();

      for (String serialKey : serialKeyToDlfsData.keySet()) {
         // Group data objects per product
         List<DlfLicenseData> dlfsData = serialKeyToDlfsData.get(serialKey);
         Map<String, List<DlfLicenseData>> productIdToDlfsData = groupDlfsDataPerProduct(dlfsData);

         if (productIdToCapabilites == null) {
            // Product capabilities are the same for all serial keys
            productIdToCapabilites = createCapabilitiesPerProduct(productIdToDlfsData, endUserDate);
         }

         // We merge only the data file having highest version
         productIdToHighestDlfData = getHighestDlfDataPerProduct(productIdToDlfsData);

         // For each product, create cost unit limits from dlf files
         Map<String, List<CostUnitLimit>> productIdToCostUnitLimits =
               createCostUnitLimitsPerProduct(productIdToHighestDlfData);

         // Merge per-product cost unit limits
         mergeCostUnitLimits(productIdToCostUnitLimits, productIdToMergedCostUnitLimits);
      }

      // Restrictions follow the product order of the capabilities map, that is, the order in which
      // products first appear in the first key's data.
      List<LicenseProductRestriction> restrictions = createProductRestrictions(productIdToCapabilites,
            productIdToMergedCostUnitLimits, productIdToHighestDlfData);

      sortRestrictions(restrictions);

      return restrictions;
   }

   /**
    * Creates one capability per DLF data object of each product and sorts each product's list
    * highest version first. The sort order is what getSuiteTypePriority relies on when it looks
    * for the first suiteLicense value.
    */
   private Map<String, List<LicenseProductCapability>> createCapabilitiesPerProduct(
         Map<String, List<DlfLicenseData>> productIdToProductDlfs,
         Calendar endUserDate) {

      Map<String, List<LicenseProductCapability>> productIdToProductCapabilies =
            new LinkedHashMap<String, List<LicenseProductCapability>>();

      for (String productId : productIdToProductDlfs.keySet()) {
         List<LicenseProductCapability> productCapabilites = new ArrayList<LicenseProductCapability>();

         for (DlfLicenseData dlf : productIdToProductDlfs.get(productId)) {
            // Create product capabilities
            LicenseProductCapability capability = _capabilityFactory.createProductCapability(dlf,
                  endUserDate);
            productCapabilites.add(capability);
         }

         sortCapabilities(productCapabilites);

         productIdToProductCapabilies.put(productId, productCapabilites);
      }

      return productIdToProductCapabilies;
   }

   /**
    * Preserves the order of first appearance; for example, data for products P1, P2, P1 gives {P1:
    * [d1, d3], P2: [d2]}.
    */
   private static Map<String, List<DlfLicenseData>> groupDlfsDataPerProduct(
         List<DlfLicenseData> dlfsData) {
      Map<String, List<DlfLicenseData>> productIdToDlfsData =
            new LinkedHashMap<String, List<DlfLicenseData>>();

      for (DlfLicenseData dlfData : dlfsData) {
         String productId = dlfData.getProductId();

         List<DlfLicenseData> productDlfsData = productIdToDlfsData.get(productId);
         if (productDlfsData == null) {
            productDlfsData = new ArrayList<DlfLicenseData>();
            productIdToDlfsData.put(productId, productDlfsData);
         }

         productDlfsData.add(dlfData);
      }

      return productIdToDlfsData;
   }

   /**
    * Every list here is non-empty because grouping creates a list only when adding to it, so
    * get(0) is a valid starting point.
    */
   private static Map<String, DlfLicenseData> getHighestDlfDataPerProduct(
         Map<String, List<DlfLicenseData>> productIdToProductDlfs) {
      Map<String, DlfLicenseData> productIdToHighestDlfData = new HashMap<String, DlfLicenseData>();

      for (String productId : productIdToProductDlfs.keySet()) {
         List<DlfLicenseData> dlfs = productIdToProductDlfs.get(productId);

         DlfLicenseData highestDlfLicenseData = dlfs.get(0);

         // Determine the highest version from a set of dlf files
         for (DlfLicenseData dlfData : dlfs) {
            // Replaces the candidate only on a strictly greater version, so ties keep the earliest
            // entry; for example, versions 1.0, 2.0, 2.0 select the first 2.0 object.
            if (VersionUtil.compareVersions(dlfData.getFileVersion(),
                  highestDlfLicenseData.getFileVersion()) > 0) {
               highestDlfLicenseData = dlfData;
            }
         }

         productIdToHighestDlfData.put(productId, highestDlfLicenseData);
      }

      return productIdToHighestDlfData;
   }

   /**
    * Each cost unit of the chosen data becomes one limit carrying its id-based unit, its capacity
    * as value and its enforcement type as a string. Lower-version data of the same product
    * contributes nothing.
    */
   private static Map<String, List<CostUnitLimit>> createCostUnitLimitsPerProduct(
         Map<String, DlfLicenseData> productIdToHighestFileVersionDlf) {
      Map<String, List<CostUnitLimit>> productIdToCostUnitLimits = new HashMap<String, List<CostUnitLimit>>();

      for (String productId : productIdToHighestFileVersionDlf.keySet()) {
         DlfLicenseData highestDlfData = productIdToHighestFileVersionDlf.get(productId);

         List<CostUnitLimit> costUnitLimits = new ArrayList<CostUnitLimit>();
         for (DlfLicenseData.CostUnit dlfCostUnit : highestDlfData.getCostUnits()) {
            String costUnitId = dlfCostUnit.getId();
            CostUnitLimit costUnitLimit = new CostUnitLimitImpl();
            costUnitLimit.setEnforcementType(getEnforcementType(dlfCostUnit).toString());
            costUnitLimit.setUnit(CostUnitUtil.buildCostUnit(costUnitId));
            costUnitLimit.setValue(dlfCostUnit.getCapacity());

            costUnitLimits.add(costUnitLimit);
         }

         productIdToCostUnitLimits.put(productId, costUnitLimits);
      }

      return productIdToCostUnitLimits;
   }

   private static LimitEnforcementType getEnforcementType(DlfLicenseData.CostUnit dlfCostUnit) {
      // Maps the DLF enum onto LimitEnforcementType by constant name; a name with no matching
      // constant makes valueOf throw IllegalArgumentException.
      return LimitEnforcementType.valueOf(dlfCostUnit.getEnforcementType().toString());
   }

   /**
    * The first time a product id is seen, its list itself becomes the merged list. Later lists for
    * that product are folded into it unit by unit.
    */
   private static void mergeCostUnitLimits(Map<String, List<CostUnitLimit>> productIdToCostUnitLimits,
         Map<String, List<CostUnitLimit>> productIdToMergedCostUnitLimits) {
      for (String productId : productIdToCostUnitLimits.keySet()) {
         List<CostUnitLimit> costUnitLimits = productIdToCostUnitLimits.get(productId);

         List<CostUnitLimit> mergedCostUnitLimits = productIdToMergedCostUnitLimits.get(productId);
         if (mergedCostUnitLimits == null) {
            mergedCostUnitLimits = costUnitLimits;
            productIdToMergedCostUnitLimits.put(productId, mergedCostUnitLimits);
         } else {
            mergeCostUnitLimits(costUnitLimits, mergedCostUnitLimits);
         }
      }
   }

   /**
    * Matches entries by cost unit id and takes the first merged entry with that id. A limit whose
    * id has no merged match is not appended; the match stays null and is passed on as such.
    */
   private static void mergeCostUnitLimits(List<CostUnitLimit> costUnitLimits,
         List<CostUnitLimit> mergedCostUnitLimits) {
      // Merge the cost unit limit lists considering only cost units with the same ids
      for (CostUnitLimit costUnitLimit : costUnitLimits) {
         CostUnitLimit matchingMergedCostUnitLimit = null;
         for (CostUnitLimit mergedCostUnitLimit : mergedCostUnitLimits) {
            if (costUnitLimit.getUnit().getId().equals(mergedCostUnitLimit.getUnit().getId())) {
               matchingMergedCostUnitLimit = mergedCostUnitLimit;
               break;
            }
         }
         mergeCostUnitLimits(costUnitLimit, matchingMergedCostUnitLimit);
      }
   }

   /**
    * Passes the merged limit as the first argument and the incoming limit as the second to
    * CostUnitUtil.aggregateCostUnitLimits, which does the actual combining.
    */
   private static void mergeCostUnitLimits(CostUnitLimit costUnitLimit,
         CostUnitLimit mergedCostUnitLimit) {
      CostUnitUtil.aggregateCostUnitLimits(mergedCostUnitLimit, costUnitLimit);
   }

   private static List<LicenseProductRestriction> createProductRestrictions(
         Map<String, List<LicenseProductCapability>> productIdToCapabilites,
         Map<String, List<CostUnitLimit>> productIdToCostUnitLimits,
         Map<String, DlfLicenseData> productIdToHighestFileVersionDlf) {
      List<LicenseProductRestriction> restrictions = new ArrayList<LicenseProductRestriction>();

      // Drives the loop off the capabilities map so the product order comes from the first key.
      // Cost limits and highest data are looked up by the same product id.
      for (String productId : productIdToCapabilites.keySet()) {
         List<LicenseProductCapability> productCapabilites = productIdToCapabilites.get(productId);

         List<CostUnitLimit> productCostUnitLimits = productIdToCostUnitLimits.get(productId);

         DlfLicenseData highestDlfLicenseData = productIdToHighestFileVersionDlf.get(productId);

         Product product = createProduct(productId, highestDlfLicenseData);

         LicenseProductRestriction restriction = createProductRestriction(product, productCapabilites,
               productCostUnitLimits);

         restrictions.add(restriction);
      }

      return restrictions;
   }

   /**
    * Takes the family name and version from the DLF product name and version. Suite and product
    * names normally come from the suite and edition names; legacy suite data is reshaped before
    * ProductUtil builds the product.
    */
   private static Product createProduct(String productId,
         DlfLicenseData highestDlfLicenseData) {
      String productFamilyName = highestDlfLicenseData.getProductName();
      String productFamilyVersion = highestDlfLicenseData.getProductVersion();

      String productSuiteName = highestDlfLicenseData.getSuiteName();
      String productName = highestDlfLicenseData.getEditionName();

      if (isLegacySuiteDlfLicenseData(highestDlfLicenseData)) {
         // Legacy suite data: the edition name becomes the suite name
         productSuiteName = productName;
         // For example, edition "E" whose family maps to short name "S" becomes suite "E" and
         // product "E for S".
         productName = getLegacySuiteProductName(productName, productFamilyName);
      }

      String editionKey = highestDlfLicenseData.getEditionKey();

      /* Finally, create the product */
      Product product = ProductUtil.createProduct(productId, productFamilyName, 
            productFamilyVersion, productSuiteName, productName, editionKey);

      return product;
   }

   private static LicenseProductRestriction createProductRestriction(Product product,
         List<LicenseProductCapability> productCapabilities, List<CostUnitLimit> productCostUnitLimits) {
      // Copies the capability and cost unit lists into arrays in their current order, so
      // capabilities stay highest version first.
      LicenseProductRestriction restriction = new LicenseProductRestrictionImpl();
      restriction.setProduct(product);

      restriction.setCostUnitsLimit(productCostUnitLimits.toArray(new CostUnitLimit[productCostUnitLimits.size()]));

      restriction.setCapability(productCapabilities.toArray(
            new LicenseProductCapability[productCapabilities.size()]));

      return restriction;
   }

   private static boolean isLegacySuiteDlfLicenseData(DlfLicenseData data) {
      // Counts as legacy when a suite license value is set but the suite name is null or empty.
      return data.getSuiteLicense() != null && Util.isNullOrEmpty(data.getSuiteName());
   }

   private static String getLegacySuiteProductName(String productName, String productFamilyName) {
      // Appends " for " and the short name only when the family has a non-empty entry in the
      // legacy map; otherwise the edition name is kept unchanged.
      String shortProductName = DlfConstants.LEGACY_PRODUCT_FAMILY_NAME_TO_PRODUCT_NAME.get(productFamilyName);
      String suiteProductName;
      if (!Util.isNullOrEmpty(shortProductName)) {
         suiteProductName = productName + " for " + shortProductName;
      } else {
         suiteProductName = productName;
      }
      return suiteProductName;
   }

   /**
    * Orders restrictions by suite priority ascending, then by family name ascending. When the
    * names are equal, the family version strings are compared with compareTo, and the greater
    * string sorts first.
    */
   private static void sortRestrictions(List<LicenseProductRestriction> restrictions) {
      if (restrictions == null) {
         return;
      }

      Collections.sort(restrictions, new Comparator<LicenseProductRestriction>() {
         @Override
         public int compare(LicenseProductRestriction restriction1, LicenseProductRestriction restriction2) {
            int suiteTypePriority1 = getSuiteTypePriority(restriction1);
            int suiteTypePriority2 = getSuiteTypePriority(restriction2);
            if (suiteTypePriority1 != suiteTypePriority2) {
               return suiteTypePriority1 < suiteTypePriority2 ? -1 : 1;
            } else {
               ProductFamily productFamily1 = restriction1.getProduct().getFamily();
               ProductFamily productFamily2 = restriction2.getProduct().getFamily();
               int strCmp = productFamily1.getName().compareTo(productFamily2.getName());
               if (strCmp != 0) {
                  return strCmp;
               } else {
                  int versionCompareResult = productFamily1.getVersion().compareTo(productFamily2.getVersion());
                  return versionCompareResult > 0 ? -1 : 1;
               }
            }
         }

      });
   }

   /**
    * Reads the first suiteLicense property found while scanning the capabilities in stored order,
    * which is highest version first. It maps primaryExtended to 0, primary to 1 and secondary to
    * 2; any other or missing value maps to 3 and sorts last.
    */
   private static int getSuiteTypePriority(LicenseProductRestriction restriction) {
      String suiteType = null;

      LicenseProductCapability[] capabilities = restriction.getCapability();
      for (LicenseProductCapability capability : capabilities) {
         suiteType = (String) EvdatixUtil.findFirstValue("suiteLicense",
               capability.getProperties());

         if (suiteType != null) {
            break;
         }
      }

      if ("primaryExtended".equals(suiteType)) {
         return 0;
      } else if ("primary".equals(suiteType)) {
         return 1;
      } else if ("secondary".equals(suiteType)) {
         return 2;
      } else {
         return 3;
      }
   }

   /**
    * Swaps the arguments to VersionUtil.compareVersions so the list runs from highest to lowest
    * version; for example, 2.0 comes before 1.5.
    */
   private static void sortCapabilities(List<LicenseProductCapability> capabilities) {
      if (capabilities == null) {
         return;
      }

      Collections.sort(capabilities, new Comparator<LicenseProductCapability>() {
         @Override
         public int compare(LicenseProductCapability capability1, LicenseProductCapability capability2) {
            return VersionUtil.compareVersions(capability2.getVersion(), capability1.getVersion());
         }
      });
   }

}
