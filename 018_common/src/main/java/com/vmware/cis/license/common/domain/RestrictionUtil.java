/*
 * Static helpers that read, select and compare the product restrictions held in a license's info.
 * Lookups first narrow restrictions by product family and then choose by capability version: an
 * exact string match when a version is given, otherwise the highest version as ranked by
 * VersionUtil.compareVersions. Feature ids and cost unit ids are gathered from each restriction's
 * capabilities and limits. Two restriction arrays count as equivalent when they match on product
 * id, capability versions and cost unit ids, not on full object equality. The class keeps no
 * state, and it can also build an error restriction with a fixed capability version.
 */
package com.vmware.cis.license.common.domain;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.misc.VersionUtil;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.AssetInfo;
import com.vmware.vim.binding.cis.license.CostUnitLimit;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseProductCapability;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.Product;
import com.vmware.vim.binding.cis.license.ProductFamily;
import com.vmware.vim.binding.impl.cis.license.LicenseProductCapabilityImpl;
import com.vmware.vim.binding.impl.cis.license.LicenseProductRestrictionImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RestrictionUtil {

   /** Capability version of the restriction of a license that cannot be decoded or is not found. */
   public static final String ERROR_CAPABILITY_VERSION = "0.0.0.0";

   /**
    * Builds the restriction of an error license: the given error product with one capability of
    * the error version, and no features or cost unit limits.
    */
   public static LicenseProductRestriction buildErrorRestriction(final Product errorProduct) {
      final LicenseProductCapability capability = new LicenseProductCapabilityImpl();
      capability.setVersion(ERROR_CAPABILITY_VERSION);

      final LicenseProductRestriction restriction = new LicenseProductRestrictionImpl();
      restriction.setProduct(errorProduct);
      // The one-element array means that callers reading index 0, such as
      // getLicenseProductCapability, get this error-version capability.
      restriction.setCapability(new LicenseProductCapability[] { capability });
      return restriction;
   }

   /**
    * Names of the product families the license has restrictions for.
    */
   public static Set<String> getProductFamilyNames(final License license) {
      // The set is the key set of a freshly built map, so a family whose restrictions carry no
      // capabilities still appears. A license with no restrictions gives an empty set.
      return getProductFamilyNameToFeatures(license).keySet();
   }

   /**
    * Names of the product families of the restrictions.
    */
   public static Set<String> getProductFamilyNames(final LicenseProductRestriction[] restrictions) {
      final Set<String> familyNames = new HashSet<String>();
      // Restrictions of the same family add one name between them; the caller must pass a non-null
      // array.
      for (final LicenseProductRestriction restriction : restrictions) {
         familyNames.add(restriction.getProduct().getFamily().getName());
      }
      return familyNames;
   }

   /**
    * Feature ids of all capabilities of the license, by product family name.
    */
   public static Map<String, Set<String>> getProductFamilyNameToFeatures(final License license) {
      final Map<String, Set<String>> familyNameToFeatures = new HashMap<String, Set<String>>();
      final LicenseProductRestriction[] restrictions = license.getInfo().getRestrictions();
      // When the license info has no restrictions the result is an empty map rather than an
      // exception.
      if (restrictions != null) {
         for (final LicenseProductRestriction restriction : restrictions) {
            final String familyName = restriction.getProduct().getFamily().getName();
            // The first restriction of a family creates its set and later restrictions of that
            // family add to it. For example, restrictions of family F with features {a} and {a,b}
            // give F -> {a,b}.
            if (!familyNameToFeatures.containsKey(familyName)) {
               familyNameToFeatures.put(familyName, new HashSet<String>());
            }
            // Wrapping the single restriction in an array reuses getFeatures and its skipping of
            // restrictions without capabilities.
            familyNameToFeatures.get(familyName).addAll(getFeatures(
                  new LicenseProductRestriction[] { restriction }));
         }
      }
      return familyNameToFeatures;
   }

   /**
    * Product family name of the license's first restriction.
    */
   public static String getLicenseProductFamilyName(final License license) {
      // Only index 0 is read, so families of any later restrictions are ignored, and the license
      // must carry at least one restriction.
      return license.getInfo().getRestrictions()[0].getProduct().getFamily().getName();
   }

   /**
    * Feature ids of all capabilities of the restrictions.
    */
   public static List<String> getFeatures(final LicenseProductRestriction[] restrictions) {
      final List<String> featureIds = new ArrayList<String>();
      for (final LicenseProductRestriction restriction : restrictions) {
         if (restriction.getCapability() != null) {
            for (final LicenseProductCapability capability : restriction.getCapability()) {
               // Ids are appended in capability order into a list, so repeats are kept: two
               // capabilities each with feature a give [a, a].
               featureIds.addAll(Arrays.asList(FeatureUtil.getFeatureIds(capability.getFeatures())));
            }
         }
      }
      return featureIds;
   }

   /**
    * Ids of the cost units the restrictions limit.
    */
   public static List<String> getCostUnitIds(final LicenseProductRestriction[] restrictions) {
      final List<String> costUnitIds = new ArrayList<String>();
      for (final LicenseProductRestriction restriction : restrictions) {
         // Restrictions without cost unit limits add nothing, and ids appear in order with repeats
         // kept.
         if (restriction.getCostUnitsLimit() != null) {
            for (final CostUnitLimit costUnitLimit : restriction.getCostUnitsLimit()) {
               costUnitIds.add(costUnitLimit.getUnit().getId());
            }
         }
      }
      return costUnitIds;
   }

   /**
    * Null-safe entry point that delegates to the AssetInfo overload, which returns the first
    * restriction of the asset's license.
    */
   public static LicenseProductRestriction getLicenseProductRestriction(final Asset asset) {
      if (asset == null) {
         return null;
      }

      final LicenseProductRestriction restriction = getLicenseProductRestriction(asset.getInfo());
      return restriction;
   }

   /**
    * Returns null when there is no asset info, no license, or no restrictions array; otherwise it
    * returns index 0 whatever its product or family.
    */
   public static LicenseProductRestriction getLicenseProductRestriction(final AssetInfo assetInfo) {
      if (assetInfo == null || assetInfo.getLicense() == null) {
         return null;
      }

      final License license = assetInfo.getLicense();

      final LicenseProductRestriction[] restrictions =
            license.getInfo().getRestrictions();
      if (restrictions != null) {
         //TODO: Handle multiple restrictions in case of evaluation mode assets
         //to filter by capappuid
         return restrictions[0];
      }

      return null;
   }

   /**
    * Keeps only the restrictions of the given family, then picks one by capability version. If
    * Util.isNullOrEmpty holds for the version, it takes the restriction holding the highest
    * capability version; otherwise it takes the first restriction with a capability of exactly
    * that version string. Null license info or no match gives null.
    */
   public static LicenseProductRestriction getLicenseProductRestriction(
         final LicenseInfo licenseInfo,
         final ProductFamily restrictionProductFamily,
         final String restrictionCapabilityVersion) {
      if (licenseInfo == null) {
         return null;
      }

      LicenseProductRestriction resultRestriction = null;

      // Get all restrictions filter by product family
      final LicenseProductRestriction[] restrictionsForProductFamily =
            filterRestrictionsByProductFamily(licenseInfo.getRestrictions(),
                                              restrictionProductFamily);
      // See if the user has specified version
      if (Util.isNullOrEmpty(restrictionCapabilityVersion)) {
         // Get the highest capability for the restrictions
         resultRestriction =
               getRestrictionWithHighestCapabilityVersion(restrictionsForProductFamily);
      } else {
         // The match is exact string equality, so a requested version "6.0" does not select a
         // capability whose version is "6.0.0".
         resultRestriction =
               getRestrictionWithCapabilityVersion(restrictionsForProductFamily,
                                                   restrictionCapabilityVersion);
      }

      return resultRestriction;
   }

   /**
    * Takes the first capability of the asset's first restriction. It returns null when the asset
    * has no restriction or the restriction has no capabilities array.
    */
   public static LicenseProductCapability getLicenseProductCapability(final Asset asset) {
      final LicenseProductRestriction restriction = getLicenseProductRestriction(asset);

      if (restriction == null) {
         return null;
      }

      final LicenseProductCapability[] capabilities = restriction.getCapability();
      if (capabilities != null) {
         //TODO: Handle multiple capabilities corresponding to capapps
         return capabilities[0];
      }

      return null;
   }

   /**
    * Get capability for the corresponding version
    */
   public static LicenseProductCapability getProductCapability(final String assetVersion,
         final LicenseProductCapability[] capabilities) {
      // With no asset version the capability with the highest version wins; otherwise it is the
      // first capability whose version string equals assetVersion, or null when none does.
      LicenseProductCapability resultCapability = null;
      if (Util.isNullOrEmpty(assetVersion)) {
         resultCapability = getCapabilityWithHighestVersion(capabilities);
      } else {
         resultCapability = getCapabilityWithVersion(capabilities, assetVersion);
      }
      return resultCapability;
   }

   /**
    * Get the product restriction from the license info for the corresponding product id
    */
   public static LicenseProductRestriction getProductRestrictionForProduct(final String productId,
         final LicenseInfo licenseInfo) {
      // A null license info, or a product id for which Util.isNullOrEmpty holds, returns null
      // before any scan.
      if (Util.isNullOrEmpty(productId) || licenseInfo == null) {
         return null;
      }

      // Return null for Unlicensed product
      if ("Unlicensed".equals(productId)) {
         return null;
      }

      LicenseProductRestriction resultRestriction = null;
      // The first restriction whose product id equals productId is returned, and later
      // restrictions with the same id are never reached.
      for (final LicenseProductRestriction restriction : licenseInfo.getRestrictions()) {
         if (productId.equals(restriction.getProduct().getId())) {
            resultRestriction = restriction;
            break;
         }
      }
      return resultRestriction;
   }

   /**
    * Filter restrictions by product family
    */
   public static LicenseProductRestriction[] filterRestrictionsByProductFamily(
         final LicenseProductRestriction[] restrictions,
         final ProductFamily productFamily) {
      // An array is always returned, empty when the input is null or nothing matches, so callers
      // can iterate over it without a null check.
      ArrayList<LicenseProductRestriction> resultRestrictions=
            new ArrayList<LicenseProductRestriction>();

      if (restrictions == null) {
         return resultRestrictions.toArray(new LicenseProductRestriction[] {});
      }

      // Go through all the restrictions and add to result list if it matches the product family
      for (final LicenseProductRestriction restriction : restrictions) {
         final ProductFamily restrictionProductFamily = restriction.getProduct().getFamily();
         // Families are matched by ProductUtil.areProductFamiliesEqual rather than by reference,
         // so separately built family objects can still match.
         if (ProductUtil.areProductFamiliesEqual(restrictionProductFamily, productFamily)) {
            resultRestrictions.add(restriction);
         }
      }

      return resultRestrictions.toArray(new LicenseProductRestriction[] {});
   }

   /**
    * Get the product restrictions filter by product family name
    */
   public static LicenseProductRestriction[] filterRestrictionsByProductFamilyName(
         final LicenseProductRestriction[] restrictions,
         final String productFamilyName) {
      // Unlike filterRestrictionsByProductFamily, this compares only family names with
      // String.equals and needs a non-null array. A null productFamilyName matches nothing, and
      // the result is an empty array when there is no match.
      ArrayList<LicenseProductRestriction> resultRestrictions =
            new ArrayList<LicenseProductRestriction>();
      // Go through all the restrictions and add to result list if it matches the product family
      // name
      for (final LicenseProductRestriction restriction : restrictions) {
         final ProductFamily restrictionProductFamily = restriction.getProduct().getFamily();
         if (restrictionProductFamily.getName().equals(productFamilyName)) {
            resultRestrictions.add(restriction);
         }
      }

      return resultRestrictions.toArray(
            new LicenseProductRestriction[resultRestrictions.size()]);
   }

   /**
    * Check whether the two license product restrictions are equivalent
    */
   public static boolean areEquivalentLicenseProductRestrictions(
         final LicenseProductRestriction[] firstRestrictions,
         final LicenseProductRestriction[] secondRestrictions) {
      // Two empty inputs are equivalent, while exactly one empty input is not.
      final boolean isFirstEmpty = Util.isNullOrEmpty(firstRestrictions);
      final boolean isSecondEmpty = Util.isNullOrEmpty(secondRestrictions);
      if (isFirstEmpty || isSecondEmpty) {
         return isFirstEmpty && isSecondEmpty;
      }

      // Lengths don't match
      if (firstRestrictions.length != secondRestrictions.length) {
         return false;
      }

      // First restrictions are indexed by product id, and a later restriction with an id already
      // seen replaces the earlier one in the map.
      final Map<String, LicenseProductRestriction> productIdToRestriction =
            new HashMap<String, LicenseProductRestriction>();
      for (final LicenseProductRestriction firstRestriction : firstRestrictions) {
         productIdToRestriction.put(firstRestriction.getProduct().getId(), firstRestriction);
      }

      boolean areEquivalentRestrictions = true;
      // Each second restriction must find a first restriction with the same product id whose
      // capability versions and cost unit ids also match. Order is ignored, so [P1, P2] against
      // [P2, P1] counts as equivalent.
      for (final LicenseProductRestriction secondRestriction : secondRestrictions) {
         final LicenseProductRestriction firstRestriction =
               productIdToRestriction.get(secondRestriction.getProduct().getId());
         if (firstRestriction == null) {
            areEquivalentRestrictions = false;
            break;
         }

         final boolean areEquivalentCapabilities =
               areEquivalentLicenseProductCapabilities(firstRestriction.getCapability(),
                                                       secondRestriction.getCapability());
         final boolean areEquivalentCostUnits =
               areEquivalentCostUnitLimits(firstRestriction.getCostUnitsLimit(),
                                           secondRestriction.getCostUnitsLimit());
         // The first mismatch ends the scan with false.
         if (!areEquivalentCapabilities || !areEquivalentCostUnits) {
            areEquivalentRestrictions = false;
            break;
         }
      }

      return areEquivalentRestrictions;
   }

   /**
    * Returns the first restriction, in array order, that has a capability of exactly this version
    * string; empty input or no match gives null.
    */
   private static LicenseProductRestriction getRestrictionWithCapabilityVersion(
         final LicenseProductRestriction[] restrictions,
         final String capabilityVersion) {
      if (Util.isNullOrEmpty(restrictions)) {
         return null;
      }

      LicenseProductRestriction resultRestriction = null;
      for (final LicenseProductRestriction restriction : restrictions) {
         final LicenseProductCapability resultCapability =
               getCapabilityWithVersion(restriction.getCapability(), capabilityVersion);
         if (resultCapability != null) {
            resultRestriction = restriction;
            break;
         }
      }
      return resultRestriction;
   }

   /**
    * The best version starts as the first capability version of the first restriction, which need
    * not be that restriction's highest, but the loop visits that restriction too and raises it. A
    * later restriction replaces the candidate only when its own highest version compares greater,
    * so ties keep the earlier one. For example, highest versions 6.0, 7.0 and 7.0 select the
    * second restriction.
    */
   private static LicenseProductRestriction getRestrictionWithHighestCapabilityVersion(
         final LicenseProductRestriction[] restrictions) {
      if (Util.isNullOrEmpty(restrictions)) {
         return null;
      }

      LicenseProductRestriction resultRestriction = restrictions[0];
      String highestVersion = resultRestriction.getCapability()[0].getVersion();

      // Iterate through all the restrictions and find the capability in each restriction with
      // highest version
      for (final LicenseProductRestriction restriction : restrictions) {
         final LicenseProductCapability highestVersionCapability =
               getCapabilityWithHighestVersion(restriction.getCapability());
         // If highest version capability is higher than result restriction version then
         // give priority to this.
         if (VersionUtil.compareVersions(highestVersion,
             highestVersionCapability.getVersion()) < 0) {
           resultRestriction = restriction;
           highestVersion = highestVersionCapability.getVersion();
         }
      }

      return resultRestriction;
   }

   /**
    * Linear scan that returns the first capability whose version equals capabilityVersion exactly,
    * or null.
    */
   private static LicenseProductCapability getCapabilityWithVersion(
         final LicenseProductCapability[] capabilities, final String capabilityVersion) {
      LicenseProductCapability resultCapability = null;
      for (final LicenseProductCapability capability : capabilities) {
         if (capabilityVersion.equals(capability.getVersion())) {
            resultCapability = capability;
            break;
         }
      }
      return resultCapability;
   }

   /**
    * Starts from index 0, so the array needs at least one capability. A candidate is replaced only
    * when compareVersions(highest, next) is negative, so the earliest of equal highest versions is
    * kept: versions 1.0, 2.0, 2.0 return the second element.
    */
   public static LicenseProductCapability getCapabilityWithHighestVersion(
         final LicenseProductCapability[] capabilities) {
      LicenseProductCapability resultCapability = capabilities[0];
      String highestVersion = resultCapability.getVersion();

      for (final LicenseProductCapability capability : capabilities) {
            if (VersionUtil.compareVersions(highestVersion, capability.getVersion()) < 0) {
               resultCapability = capability;
               highestVersion = capability.getVersion();
            }
      }

      return resultCapability;
   }

   /**
    * Capabilities are compared by version strings only, not by features. The two arrays must have
    * equal lengths, and every second version must appear in the set of first versions, whatever
    * the order.
    */
   private static boolean areEquivalentLicenseProductCapabilities(
         final LicenseProductCapability[] firstCapabilities,
         final LicenseProductCapability[] secondCapabilities) {
      final boolean isFirstEmpty = Util.isNullOrEmpty(firstCapabilities);
      final boolean isSecondEmpty = Util.isNullOrEmpty(secondCapabilities);
      if (isFirstEmpty || isSecondEmpty) {
         return isFirstEmpty && isSecondEmpty;
      }

      // Lengths don't match
      if (firstCapabilities.length != secondCapabilities.length) {
         return false;
      }

      final Set<String> firstCapabilityVersions = new HashSet<>();
      for (final LicenseProductCapability firstCapability : firstCapabilities) {
         firstCapabilityVersions.add(firstCapability.getVersion());
      }

      boolean areEquivalentCapabilities = true;
      for (final LicenseProductCapability secondCapability : secondCapabilities) {
         if (!firstCapabilityVersions.contains(secondCapability.getVersion())) {
            areEquivalentCapabilities = false;
            break;
         }
      }

      return areEquivalentCapabilities;
   }

   /**
    * Same scheme as the capability check, but on cost unit ids; the limit amounts themselves are
    * not compared.
    */
   private static boolean areEquivalentCostUnitLimits(
         final CostUnitLimit[] firstCostUnitsLimits,
         final CostUnitLimit[] secondCostUnitsLimits) {
      final boolean isFirstEmpty = Util.isNullOrEmpty(firstCostUnitsLimits);
      final boolean isSecondEmpty = Util.isNullOrEmpty(secondCostUnitsLimits);
      if (isFirstEmpty || isSecondEmpty) {
         return isFirstEmpty && isSecondEmpty;
      }

      // Lengths don't match
      if (firstCostUnitsLimits.length != secondCostUnitsLimits.length) {
         return false;
      }

      final Set<String> firstCostUnitIds = new HashSet<>();
      for (final CostUnitLimit firstCostUnitLimit : firstCostUnitsLimits) {
         firstCostUnitIds.add(firstCostUnitLimit.getUnit().getId());
      }

      boolean areEquivalentCostUnits = true;
      for (final CostUnitLimit secondCostUnitLimit : secondCostUnitsLimits) {
         if (!firstCostUnitIds.contains(secondCostUnitLimit.getUnit().getId())) {
            areEquivalentCostUnits = false;
            break;
         }
      }

      return areEquivalentCostUnits;
   }
}
