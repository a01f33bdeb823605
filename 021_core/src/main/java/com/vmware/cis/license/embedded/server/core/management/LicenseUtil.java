package com.vmware.cis.license.embedded.server.core.management;

import com.vmware.cis.license.common.domain.FeatureUtil;
import com.vmware.cis.license.common.domain.RestrictionUtil;
import com.vmware.cis.license.common.domain.SubscriptionUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.MiscLicenseUtil;
import com.vmware.cis.license.embedded.server.core.misc.CostUnitUtil;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.CostUnit;
import com.vmware.vim.binding.cis.license.CostUnitLimit;
import com.vmware.vim.binding.cis.license.CostUnitUsage;
import com.vmware.vim.binding.cis.license.Feature;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseProductCapability;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.Product;
import com.vmware.vim.binding.cis.license.management.AssetUpdateSpec;
import com.vmware.vim.binding.cis.license.management.FeatureUsage;
import com.vmware.vim.binding.impl.cis.license.CostUnitUsageImpl;
import com.vmware.vim.binding.impl.cis.license.management.AssetUpdateSpecImpl;
import com.vmware.vim.binding.impl.cis.license.management.FeatureUsageImpl;

import java.util.Calendar;

/**
 * Static helpers that read licensing state from an Asset and build AssetUpdateSpec objects. The
 * read helpers treat a null asset as unlicensed instead of throwing.
 */
public class LicenseUtil {
   /**
    * If the asset is null, then it will return false. Otherwise
    * it check if the asset is licensed. If the license is expired,
    * it will return true only if the asset is licensed with subscription
    * license.
    *
    * @param asset the asset
    * @param feature the feature
    * @return true if the feature is available, otherwise false.
    */
   public static boolean isFeatureAvailable(Asset asset, Feature feature) {
      return isFeatureAvailable(asset, feature.getId());
   }
   
   /**
    * If the asset is null, then it will return false. Otherwise
    * it check if the asset is licensed. If the license is expired,
    * it will return true only if the asset is licensed with subscription
    * license.
    *
    * @param asset the asset
    * @param featureId the feature id
    * @return true if the feature is available, otherwise false.
    */
   public static boolean isFeatureAvailable(Asset asset, 
                                            String featureId) {
      if (asset == null) {
         return false;
      }
      
      // A null capability means the asset carries no license-derived capability, so no feature can
      // be available.
      LicenseProductCapability assetProductCapability =
         getLicenseProductCapability(asset);
      if (assetProductCapability == null) {
         return false;
      }
      
      // If this is asset is with expired evaluation or expired
      // per asset license then return false
      if (hasExpired(asset) && !SubscriptionUtil.isSubscriptionLicenseAssignedToAsset(asset)) {
         return false;
      }
      
      // The feature is matched by id against the ids taken from the capability's own feature list.
      return FeatureUtil.isFeatureSupported(featureId,
                      FeatureUtil.getFeatureIds(assetProductCapability.getFeatures()));
   }

   /**
    * Returns all features of the asset. If the license of the asset has expired,
    * returns empty array.
    *
    * @param asset the asset
    * @return the available features
    */
   public static Feature[] getAllAvailableFeatures(Asset asset) {
      // Every early exit returns this zero-length array, so callers never receive null from this
      // method.
      Feature[] emptyFeatures = new Feature[0];

      if (asset == null) {
         return emptyFeatures;
      }

      LicenseProductCapability assetProductCapability =
         getLicenseProductCapability(asset);
      if (assetProductCapability == null) {
         return emptyFeatures;
      }

      Feature[] originalFeatures = assetProductCapability.getFeatures();
      if (originalFeatures == null) {
         return emptyFeatures;
      }

      // This is the same expiry rule as isFeatureAvailable. An expired license still yields its
      // features when a subscription license is assigned.
      if (hasExpired(asset) && !SubscriptionUtil.isSubscriptionLicenseAssignedToAsset(asset)) {
         return emptyFeatures;
      }

      // Arrays are mutable, so the clone keeps callers from changing the capability's array. The
      // clone is shallow: the Feature elements themselves are shared.
      return originalFeatures.clone();
   }

   /**
    * Return true if the asset is assigned a license, otherwise false.
    *
    * @param asset the asset
    * @return true if assigned, otherwise false.
    */
   public static boolean isAssetAssignedLicense(Asset asset) {
      if (asset == null) {
         return false;
      }
      // Only the presence of a license is checked, so an expired license still counts as assigned.
      // The asset's info is expected to be non-null.
      return (asset.getInfo().getLicense() != null);
   }

   /**
    * @param asset the asset
    * @return true if the asset is assigned an eval license, otherwise false
    */
   public static boolean isAssetAssignedEvalLicense(Asset asset) {
      if (asset == null) {
         return false;
      }
      return MiscLicenseUtil.isEvalLicense(asset.getInfo().getLicense());
   }

   /**
    * Returns the edition key of the asset that is associated with it.
    * If there is no license the method will return null.
    *
    * @param asset the asset
    * @return the edition key
    */
   public static String getLicenseEdition(Asset asset) {
      if (asset == null) {
         return null;
      }
      Product assetProduct = asset.getInfo().getProduct();
      if (assetProduct == null) {
         return null;
      }
      return assetProduct.getEditionKey();
   }

   /**
    * Return the expiration time of the license that is associated with it,
    * if such license exists. If not, an assertion is thrown.
    *
    * @param asset the asset
    * @return the license expiration time
    */
   public static Calendar getLicenseExpiration(Asset asset) {
      // Precondition: the asset is non-null and has a license. This check runs only when
      // assertions are enabled.
      assert isAssetAssignedLicense(asset);
      License assetLicense = asset.getInfo().getLicense();
      Calendar licenseExpiration = assetLicense.getInfo().getExpiration();
      if (licenseExpiration == null) {
         return null;
      }
      // Calendar is mutable. The clone keeps callers from changing the license's stored
      // expiration.
      return (Calendar) licenseExpiration.clone();
   }

   /**
    * Returns the cost units associated with the asset.
    * If there is no license the method will return null.
    *
    * @param asset the asset
    * @return the cost unit limits
    */
   public static CostUnitLimit[] getCostUnitLimits(Asset asset) {
      // Unlike the feature getters, every absent case here returns null rather than an empty
      // array, so callers must null-check.
      if (asset == null) {
         return null;
      }
      LicenseProductRestriction assetLicenseRestriction =
             getLicenseProductRestriction(asset);
      if (assetLicenseRestriction == null) {
         return null;
      }
      CostUnitLimit[] originalLimit = assetLicenseRestriction.getCostUnitsLimit();
      if (originalLimit == null) {
         return null;
      }
      // This is a shallow copy, so the CostUnitLimit elements are shared with the restriction.
      return originalLimit.clone();
   }

   /**
    * Return true if the cost unit exists within the cost units restrictions in
    * the asset license. If not, false will be returned.
    *
    * @param asset the asset
    * @param costUnitId the id of the cost unit
    * @return true if restriction on the cost unit exists, otherwise false
    */
   public static boolean isLicenseRestrictedCostUnit(Asset asset,
                                                     String costUnitId) {
      if (asset == null) {
         return false;
      }
      CostUnitLimit[] costUnits = getCostUnitLimits(asset);
      if (costUnits != null) {
         for (CostUnitLimit costUnit : costUnits) {
            // costUnitId is the argument to equals, so a null id simply never matches. The loop
            // stops at the first match.
            if (costUnit.getUnit().getId().equals(costUnitId)) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Get the LicenseProductRestriction from the asset's AssetInfo.
    * If the asset is not licensed this method will return null.
    *
    * @param asset the asset
    * @return the license product restriction
    */
   public static LicenseProductRestriction getLicenseProductRestriction(
                                Asset asset) {
      return RestrictionUtil.getLicenseProductRestriction(asset);
   }

   /**
    * Get the LicenseProductCapability from the asset's AssetInfo.
    * If the asset is not licensed this method will return null.
    *
    * @param asset the asset
    * @return the license product capability
    */
   public static LicenseProductCapability getLicenseProductCapability(
                                Asset asset) {
      return RestrictionUtil.getLicenseProductCapability(asset);
   }

   /**
    * Builds an AssetUpdateSpec object that can be used for setting the features
    * in use for the asset for which the spec will be used for update. Note that
    * all previously set features in use, will be removed and only the features
    * used in it will be set in use.
    *
    * @param featureIds ids of features
    * @return AssetUpdateSpec object which can be used for setting the features
    * in use for the asset for which the spec will be used for update
    */
   public static AssetUpdateSpec buildSpecToSetFeaturesInUse(String...featureIds) {
      // A null id array leaves features null. The Feature overload then turns it into a clear-all
      // spec, as it does for an empty array.
      Feature[] features = null;
      if (featureIds != null) {
         features = new Feature[featureIds.length];
         for (int i = 0; i < featureIds.length; ++i) {
            // Each id becomes its own Feature, and duplicate ids are not collapsed.
            features[i] = FeatureUtil.buildFeature(featureIds[i]);
         }
      }
      return buildSpecToSetFeaturesInUse(features);
   }

   /**
    * Builds an AssetUpdateSpec object that can be used for setting the features
    * in use for the asset to which the spec will be used for update. Note that
    * all previously set features in use, will be removed and only the features
    * used in it will be set in use.
    *
    * @param features list of features
    * @return AssetUpdateSpec object which can be used for setting the features
    * in use for the asset for which the spec will be used for update
    */
   public static AssetUpdateSpec buildSpecToSetFeaturesInUse(Feature...features) {
      AssetUpdateSpec spec = new AssetUpdateSpecImpl();
      // "No features in use" is expressed as the clear flag, not as an empty usage array.
      if (features == null || features.length == 0) {
         spec.setClearFeaturesInUse(true);
      } else {
         FeatureUsageImpl[] impls = new FeatureUsageImpl[features.length];
         for (int i = 0; i < features.length; ++i) {
            // Every listed feature is marked as in use.
            impls[i] = new FeatureUsageImpl(features[i], true);
         }
         // The array's runtime type stays FeatureUsageImpl[]. Storing any other FeatureUsage
         // implementation into it later would throw ArrayStoreException.
         spec.setFeaturesUsage((FeatureUsage[]) (Object[]) impls);
      }
      return spec;
   }

   /**
    * Builds an AssetUpdateSpec object that can be used for clearing the features
    * in use for the asset.
    *
    * @return AssetUpdateSpec object which can be used for clearing the features
    * in use for an asset for which the spec will be used for update
    */
   public static AssetUpdateSpec buildSpecToClearAllFeaturesInUse() {
      AssetUpdateSpec spec = new AssetUpdateSpecImpl();
      // This gives the same spec as calling buildSpecToSetFeaturesInUse with no features.
      spec.setClearFeaturesInUse(true);
      return spec;
   }

   /**
    * Builds an AssetUpdateSpec object that can be used for setting the cost
    * unit usage for the asset for which the spec will be used for update.
    * Note that this will remove all previously set cost units usage and set
    * only the usage that is specified after that.
    *
    * @param costUnitId the id of the cost unit
    * @param usage the usage to be set
    *
    * @return AssetUpdateSpec object which can be used for modifying the cost unit usage
    */
   public static AssetUpdateSpec buildSpecToUpdateCostUnitUsage(String costUnitId,
                                                                long usage) {
      return buildSpecToUpdateCostUnitUsage(CostUnitUtil.buildCostUnit(costUnitId), usage);
   }

   /**
    * Builds an AssetUpdateSpec object that can be used for setting the cost
    * unit usage for the asset for which the spec will be used for update.
    * Note that this will remove all previously set cost units usage and set
    * only the usage that is specified after that.
    *
    * @param costUnit the cost unit
    * @param usage the usage to be set
    *
    * @return AssetUpdateSpec object which can be used for modifying the cost unit usage
    */
   public static AssetUpdateSpec buildSpecToUpdateCostUnitUsage(CostUnit costUnit, long usage) {
      // Wraps the single usage in a one-element array for the varargs overload.
      return buildSpecToUpdateCostUnitsUsage(new CostUnitUsageImpl(costUnit, usage));
   }

   /**
    * Builds an AssetUpdateSpec object that can be used for additional cost
    * unit usage for the asset for which the spec will be used for update.
    * Note that this will remove all previously set cost units usage and set
    * only the usage that is specified after that.
    *
    * @param usage the usage array to be set
    *
    * @return AssetUpdateSpec object which can be used for modifying the cost unit usage
    */
   public static AssetUpdateSpec buildSpecToUpdateCostUnitsUsage(CostUnitUsage...usage) {
      AssetUpdateSpec spec = new AssetUpdateSpecImpl();
      // The caller's array is passed straight through. Null and empty are not turned into a clear
      // flag here, unlike in the feature builders.
      spec.setCostUnitsUsage(usage);
      return spec;
   }

   /*
    * @return true if the asset has license and the license has expired
    */
   private static boolean hasExpired(Asset asset) {
      // An asset without a license is reported as not expired. Expiry is judged only from the
      // license info by MiscLicenseUtil.
      if (asset == null) {
         return false;
      }
      if (asset.getInfo().getLicense() == null) {
         return false;
      } else {
         LicenseInfo assetLicenseInfo = asset.getInfo().getLicense().getInfo();
         return MiscLicenseUtil.isExpiredLicense(assetLicenseInfo);
      }
   }

}
