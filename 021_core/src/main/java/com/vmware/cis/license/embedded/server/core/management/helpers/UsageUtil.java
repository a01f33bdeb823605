package com.vmware.cis.license.embedded.server.core.management.helpers;

import com.vmware.cis.license.common.domain.FeatureUtil;
import com.vmware.cis.license.common.domain.ProductUtil;
import com.vmware.cis.license.common.domain.RestrictionUtil;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.CostUnitUsageEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.LicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.cis.license.embedded.server.core.management.helpers.impl.AssetBuilderImpl;
import com.vmware.cis.license.embedded.server.core.misc.CostUnitUtil;
import com.vmware.vim.binding.cis.license.CostUnit;
import com.vmware.vim.binding.cis.license.CostUnitLimit;
import com.vmware.vim.binding.cis.license.CostUnitUsage;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.LicenseUtilization;
import com.vmware.vim.binding.cis.license.Product;
import com.vmware.vim.binding.cis.license.ProductUsage;
import com.vmware.vim.binding.cis.license.ProductUtilization;
import com.vmware.vim.binding.cis.license.management.AssetUpdateSpec;
import com.vmware.vim.binding.cis.license.management.FeatureUsage;
import com.vmware.vim.binding.impl.cis.license.CostUnitLimitImpl;
import com.vmware.vim.binding.impl.cis.license.CostUnitUsageImpl;
import com.vmware.vim.binding.impl.cis.license.ProductUsageImpl;
import com.vmware.vim.binding.impl.cis.license.ProductUtilizationImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Util class used to compute various usages when objects are being updated.
 */
public class UsageUtil
{
   /**
    * Returns the CostUnitUsage per CostUnitLimit for AssetEntity.
    */
   public static CostUnitUsage[] determineAssetCostUnitUsagesOnAssetRead(AssetEntity assetEntity,
                                                                         CostUnitLimit[] costUnitLimits) {
      // for each costUnit in the limit, find the matching asset usage and create a new object that has the same unit, but
      // the value of the existing usage
      Map<String, CostUnitUsage> costUnitIdToUsages = null;
      // With no limits, the map starts empty and every asset usage is reported as is. With limits,
      // limit units come first in limit order at 0, and extra asset units follow in asset order.
      if (Util.isNullOrEmpty(costUnitLimits)) {
         costUnitIdToUsages = new LinkedHashMap<String, CostUnitUsage>();
      } else {
         costUnitIdToUsages = buildMatchingCostUnitUsagesWithEmptyValues(costUnitLimits);
      }
      // Unlike the update path, the asset's usage array is iterated without a null check, so it
      // must be non-null here.
      for (CostUnitUsageEntity assetCostUnitUsageEntity : assetEntity.getCostUnitUsage()) {
         String costUnitId = assetCostUnitUsageEntity.getId();
         CostUnitUsage costUnitUsage = costUnitIdToUsages.get(costUnitId);
         if (costUnitUsage == null) {
            // This CostUnit usage is NOT for any of the CostUnitLimits attached to the asset. Include it into the view.
            costUnitIdToUsages.put(
                  costUnitId,
                  new CostUnitUsageImpl(CostUnitUtil.buildCostUnit(costUnitId), assetCostUnitUsageEntity.getValue()));
         } else {
            // This CostUnit usage is for one of the CostUnitLimits attached to the asset. Copy the value from the usage
            costUnitUsage.setValue(assetCostUnitUsageEntity.getValue());
         }
      }
      Collection<CostUnitUsage> values = costUnitIdToUsages.values();
      CostUnitUsage[] result = values.toArray(new CostUnitUsage[values.size()]);
      return result;
   }

   /**
    * Returns the new asset CostUnitUsage after merging the current and specified by the
    * specified AssetUpdateSpec.
    */
   public static CostUnitUsageEntity[] determineAssetCostUnitUsageOnAssetUpdate(AssetEntity assetEntity,
                                                                                AssetUpdateSpec assetUpdateSpec) {

      // LinkedHashMap keeps the order of first insertion, and overwriting a key keeps its
      // position. For example, existing [A=1, B=2] with spec [B=5, C=3] gives [A=1, B=5, C=3].
      // Units not named in the spec are kept, never removed.
      Map<String, CostUnitUsageEntity> mergedUnitIdToUnitUsage = new LinkedHashMap<String, CostUnitUsageEntity>();

      // First add the current values
      CostUnitUsageEntity[] existingAssetCostUnitUsage = assetEntity.getCostUnitUsage();
      if (!Util.isNullOrEmpty(existingAssetCostUnitUsage)) {
         for (CostUnitUsageEntity existingCostUnitUsage : existingAssetCostUnitUsage) {
            mergedUnitIdToUnitUsage.put(existingCostUnitUsage.getId(), existingCostUnitUsage);
         }
      }

      // Overwrite existing usage values with the values specified in the AssetUpdateSpec, if any
      for (CostUnitUsage costUnitUsage : assetUpdateSpec.getCostUnitsUsage()) {
         String costUnitId = costUnitUsage.getUnit().getId();
         mergedUnitIdToUnitUsage.put(
               costUnitId,
               new CostUnitUsageEntity(costUnitId, costUnitUsage.getValue()));
      }

      Collection<CostUnitUsageEntity> values = mergedUnitIdToUnitUsage.values();
      CostUnitUsageEntity[] result = values.toArray(new CostUnitUsageEntity[values.size()]);
      return result;
   }

   /**
    * If the new license has a product restriction with cost unit limits for the asset's product,
    * the CostUnit of its first limit replaces the default "initial" usage of the asset,
    * whereas the value will be preserved.
    *
    * <p>If the "initial" value is not recorded, the method will return the current CostUnitUsage of the asset
    * without any modifications
    */
   public static CostUnitUsageEntity[] determineAssetCostUnitUsageOnAssetLicenseUpdate(AssetEntity assetEntity,
                                                                                       License newLicense) throws ManagementException {
      CostUnitUsageEntity[] assetUsages = assetEntity.getCostUnitUsage();
      // A null new license leaves the asset usage unchanged, with the same array returned.
      if (newLicense == null) {
         return assetUsages;
      }

      // find the restriction of the new license for the asset's product
      LicenseProductRestriction newLicenseProductRestriction = RestrictionUtil.getLicenseProductRestriction(
            newLicense.getInfo(),
            ProductUtil.createProductFamily(assetEntity.getProductFamilyName(), assetEntity.getProductFamilyVersion()),
            assetEntity.getVersion());
      // No restriction for this asset's product family and version, or a restriction without
      // limits, leaves the usage unchanged.
      if (newLicenseProductRestriction == null || Util.isNullOrEmpty(newLicenseProductRestriction.getCostUnitsLimit())) {
         return assetUsages;
      }

      // we've found the cost units from the license product restriction
      String licenseCostUnit = newLicenseProductRestriction.getCostUnitsLimit()[0].getUnit().getId();
      if (Util.isNullOrEmpty(licenseCostUnit)) {
         return assetUsages;
      }

      // Check whether the "initial" value is present for the asset
      // and whether usage for the license CostUnit is already recorded

      boolean isInitialValuePresent = false;
      boolean isUsageForLicenseCostUnitRecorded = false;
      // assetUsages must be non-null here and each entry must have a non-null id, since equals is
      // called on the id.
      for (CostUnitUsageEntity costUnitUsage : assetUsages) {
         if (costUnitUsage.getId().equals(licenseCostUnit)) {
            isUsageForLicenseCostUnitRecorded = true;
         }
         if (costUnitUsage.getId().equals("initial")) {
            isInitialValuePresent = true;
         }
      }

      // Without an "initial" entry nothing is renamed and the original array is returned.
      if (!isInitialValuePresent) {
         return assetUsages;
      }

      // if the "initial" usage is recorded for the asset, it will be replaced by the license CostUnit
      // if there is pre-existing usage with the license CostUnit the "initial" usage is dropped
      List<CostUnitUsageEntity> resultUsages = new ArrayList<CostUnitUsageEntity>();
      // The replacement takes the position "initial" had. For example, [initial=8, X=2] with
      // license unit CPU gives [CPU=8, X=2]. [initial=8, CPU=3] gives [CPU=3], because the
      // recorded CPU value wins and "initial" is dropped.
      for (CostUnitUsageEntity costUnitUsage : assetUsages) {
         if (costUnitUsage.getId().equals("initial")) {
            if (!isUsageForLicenseCostUnitRecorded) {
               CostUnitUsageEntity newUsageEntity = new CostUnitUsageEntity(licenseCostUnit, costUnitUsage.getValue());
               resultUsages.add(newUsageEntity);
            }
         } else {
            resultUsages.add(costUnitUsage);
         }
      }

      return resultUsages.toArray(new CostUnitUsageEntity[resultUsages.size()]);
   }

   /**
    * Returns the new asset FeaturesInUse after merging the current with the FeaturesUsage
    * specified by the specified AssetUpdateSpec.
    */
   public static String[] determineAssetFeaturesInUseOnAssetUpdate(AssetEntity assetEntity,
                                                                   AssetUpdateSpec assetUpdateSpec) {
      FeatureUsage[] newFeaturesUsage = assetUpdateSpec.getFeaturesUsage();
      String[] existingFeaturesInUse = assetEntity.getFeaturesInUse();
      // The merge is done by FeatureUtil.mergedFeaturesUsageForReplace, with the spec's usage
      // first and the existing features second.
      return FeatureUtil.mergedFeaturesUsageForReplace(newFeaturesUsage, existingFeaturesInUse);
   }

   /**
    * This computes the per-product usage of a license from the given family-to-usages map alone,
    * starting from zero for every limit of the license.
    */
   public static ProductUsage[] determineLicenseCostUnitUsageOnLicenseRead(
         License license,
         Map<String, Set<CostUnitUsageEntity>> productFamilyNameToCostUnitUsagesAdd) {
      // On read there is no stored utilization and nothing to exclude. The result is the
      // zero-filled license limits plus the given asset usages, clamped at zero.
      ProductUsage[] productUsages = calculateLicenseCostUnitUsage(license, null, productFamilyNameToCostUnitUsagesAdd, null);
      return productUsages;
   }

   /**
    * Calculates the CostUnitUsage per Product for a given license after asset license assignments change.
    *
    * @param license the license for which new Usages should be computed
    * @param currentLicenseUtilization the old cost unit usage for the given license
    * @param assetEntityToCurrentAssignedLicenseEntity  mapping between assets and their current assigned licenses
    * @param assetEntityToNewLicense mapping between assets and their new assigned licenses
    * @param assetEntityIdToNewCostUnitUsage new cost unit usages per asset
    * @return the new cost unit usage for the given license
    */
   public static ProductUsage[] determineLicenseCostUnitUsageOnAssetLicenseUpdate(
         License license,
         LicenseUtilization currentLicenseUtilization,
         Map<AssetEntity, LicenseEntity> assetEntityToCurrentAssignedLicenseEntity,
         Map<AssetEntity, License> assetEntityToNewLicense,
         Map<String, CostUnitUsageEntity[]> assetEntityIdToNewCostUnitUsage) {
      List<AssetEntity> entitiesToIncludeInUtilization = new ArrayList<AssetEntity>();
      List<AssetEntity> entitiesToExcludeInUtilization = new ArrayList<AssetEntity>();

      for (Entry<AssetEntity, License> entry : assetEntityToNewLicense.entrySet()) {
         AssetEntity assetEntity = entry.getKey();
         License newLicense = entry.getValue();

         // find the current license for this asset
         LicenseEntity currentAssignedLicenseEntity = assetEntityToCurrentAssignedLicenseEntity.get(assetEntity);

         // Reassigning to the same license changes no utilization, so the asset is neither added
         // nor subtracted.
         if (MiscLicenseUtil.isSameLicense(currentAssignedLicenseEntity, newLicense)) {
            // current and new license are the same. Skip the asset as the utilization will not change
            continue;
         }

         // Only assets leaving `license` are subtracted and only assets joining it are added. An
         // asset moving between two other licenses falls through both branches and does not affect
         // this license.
         if (MiscLicenseUtil.isSameLicense(currentAssignedLicenseEntity, license)) {
            // the license from which the asset is being unassigned
            entitiesToExcludeInUtilization.add(assetEntity);
         } else if (MiscLicenseUtil.isSameLicense(newLicense, license)) {
            // the license to which the asset is being assigned
            // create a new asset with the new cost unit usage
            CostUnitUsageEntity[] newCostUnitUsage = assetEntityIdToNewCostUnitUsage.get(assetEntity.getId());
            AssetEntity updatedAssetEntity = AssetBuilderImpl.cloneAssetEntity(assetEntity);
            // The new usage is set on the clone rather than on assetEntity, so the key of the
            // caller's map keeps its current usage.
            updatedAssetEntity.setCostUnitUsage(newCostUnitUsage);
            entitiesToIncludeInUtilization.add(updatedAssetEntity);
         }
      }

      // build product family name to cost unit usage entities map for the assets that must be included in the utilization
      Map<String, Set<CostUnitUsageEntity>> productFamilyNameToCostUnitUsageEntitiesToInclude = UsageUtil
            .buildProductFamilyNameToCostUnitUsageEntities(entitiesToIncludeInUtilization);

      // build product family name to cost unit usage entities map for the assets that must be excluded from the utilization
      Map<String, Set<CostUnitUsageEntity>> productFamilyNameToCostUnitUsageEntitiesToExclude = UsageUtil
            .buildProductFamilyNameToCostUnitUsageEntities(entitiesToExcludeInUtilization);

      ProductUsage[] licenseNewProductUsage = calculateLicenseCostUnitUsage(license,
                                                                            currentLicenseUtilization,
                                                                            productFamilyNameToCostUnitUsageEntitiesToInclude,
                                                                            productFamilyNameToCostUnitUsageEntitiesToExclude);
      return licenseNewProductUsage;
   }

   /**
    * Per product and per unit, the new usage is max(current + include - exclude, 0). Current comes
    * from currentLicenseUtilization, or is all zeros when that is null.
    */
   private static ProductUsage[] calculateLicenseCostUnitUsage(
         License license,
         LicenseUtilization currentLicenseUtilization,
         Map<String, Set<CostUnitUsageEntity>> productFamilyNameToCostUnitUsagesToInclude,
         Map<String, Set<CostUnitUsageEntity>> productFamilyNameToCostUnitUsagesToExclude) {
      // calculate the current license usage
      Map<String, Map<String, CostUnitUsage>> productIdToCurrentUsage = calculateLicenseCurrentCostUnitUsage(license, currentLicenseUtilization);
      // calculate utilization increment
      Map<String, Map<String, CostUnitUsage>> productIdToUsageForInclude = calculateAssetsCostUnitUsageForLicense(license, productFamilyNameToCostUnitUsagesToInclude);
      // calculate utilization decrement
      Map<String, Map<String, CostUnitUsage>> productIdToUsageForExclude = calculateAssetsCostUnitUsageForLicense(license, productFamilyNameToCostUnitUsagesToExclude);

      // reaggregate usage
      Map<String, Map<String, CostUnitUsage>> productIdToCostUnitUsagesNew = aggregateCostUnitUsagePerProduct(productIdToCurrentUsage, productIdToUsageForInclude, productIdToUsageForExclude);

      // build the new utilization entities
      ProductUsage[] productsUsages = buildProductUsage(license, productIdToCostUnitUsagesNew);

      return productsUsages;
   }

   private static Map<String, Map<String, CostUnitUsage>> calculateLicenseCurrentCostUnitUsage(
         License license,
         LicenseUtilization currentLicenseUtilization) {
      Map<String, Map<String, CostUnitUsage>> productIdToCurrentUsage;
      // With no stored utilization, the baseline is a zero for every limit of every restriction of
      // the license.
      if (currentLicenseUtilization != null) {
         productIdToCurrentUsage = getProductIdToUsageMapFromLicenseUtilization(
               currentLicenseUtilization);
      } else {
         productIdToCurrentUsage = buildProductIdToUsageMapWithEmptyValuesFromLicense(license);
      }
      return productIdToCurrentUsage;
   }

   private static Map<String, Map<String, CostUnitUsage>> calculateAssetsCostUnitUsageForLicense(
         License license,
         Map<String, Set<CostUnitUsageEntity>> productFamilyNameToCostUnitUsageEntities) {
      // Asserts are checked only when assertions are enabled. Otherwise a null license fails at
      // getInfo().
      assert license != null;

      // preparing the data structures that can hold the result
      Map<String, Map<String, CostUnitUsage>> productIdToAccumUsage =
            buildProductIdToUsageMapWithEmptyValuesFromLicense(license);
      LicenseProductRestriction[] licenseRestrictions = license.getInfo().getRestrictions();

      if (Util.isNullOrEmpty(productFamilyNameToCostUnitUsageEntities)) {
         return productIdToAccumUsage;
      }

      for (Entry<String, Set<CostUnitUsageEntity>> entry : productFamilyNameToCostUnitUsageEntities.entrySet()) {
         String productFamilyName = entry.getKey();
         Set<CostUnitUsageEntity> costUnitUsageEntities = entry.getValue();

         LicenseProductRestriction[] sameProductFamilyRestrictions =
               RestrictionUtil.filterRestrictionsByProductFamilyName(licenseRestrictions,
                     productFamilyName);

         // A null result means there is nothing to accumulate for this family, and its usages are
         // ignored.
         if (sameProductFamilyRestrictions == null) {
            continue;
         }

         for (LicenseProductRestriction restriction : sameProductFamilyRestrictions) {
            Map<String, CostUnitUsage> costUnitIdToAccumulatedCostUnitUsage =
                  productIdToAccumUsage.get(restriction.getProduct().getId());
            // Holds because productIdToAccumUsage was built from the same license restrictions, so
            // every restriction's product id is a key.
            assert costUnitIdToAccumulatedCostUnitUsage != null;

            for (CostUnitUsageEntity costUnitUsageEntity : costUnitUsageEntities) {
               if (costUnitUsageEntity != null) {
                  String costUnitId = costUnitUsageEntity.getId();
                  CostUnitUsage accumUsage = costUnitIdToAccumulatedCostUnitUsage.get(costUnitId);

                  // if there is no restriction for the usage, do not take it into account
                  if (accumUsage == null) {
                     continue;
                  }

                  // Every restriction of the same product family gets the full sum of the family's
                  // usages. Usage units with no matching limit in that restriction were skipped
                  // just above.
                  accumUsage.setValue(accumUsage.getValue() + costUnitUsageEntity.getValue());
               }
            }
         }
      }
      return productIdToAccumUsage;
   }

   public static Map<String, Set<CostUnitUsageEntity>> buildProductFamilyNameToCostUnitUsageEntities(
         List<AssetEntity> assetEntities) {
      Map<String, Set<CostUnitUsageEntity>> productFamilyNameToCostUnitUsageEntity = new HashMap<String, Set<CostUnitUsageEntity>>();
      for (AssetEntity assetEntity : assetEntities) {
         CostUnitUsageEntity[] costUnitUsageEntities = assetEntity.getCostUnitUsage();
         String productFamilyName = assetEntity.getProductFamilyName();

         if (productFamilyNameToCostUnitUsageEntity.containsKey(productFamilyName)) {
            Set<CostUnitUsageEntity> currentCostUnitUsageEntities =
                  productFamilyNameToCostUnitUsageEntity.get(productFamilyName);
            // Usages of all assets of one family are pooled into one set. Entries equal by
            // CostUnitUsageEntity.equals are held once. Each asset's getCostUnitUsage() must be
            // non-null for Arrays.asList.
            currentCostUnitUsageEntities.addAll(Arrays.asList(costUnitUsageEntities));
         } else {
            productFamilyNameToCostUnitUsageEntity.put(productFamilyName,
                  new HashSet<CostUnitUsageEntity>(Arrays.asList(costUnitUsageEntities)));
         }
      }
      return productFamilyNameToCostUnitUsageEntity;
   }

   private static Map<String, Map<String, CostUnitUsage>> aggregateCostUnitUsagePerProduct(
         Map<String, Map<String, CostUnitUsage>> productIdToCurrentUsage,
         Map<String, Map<String, CostUnitUsage>> productIdToUsageForInclude,
         Map<String, Map<String, CostUnitUsage>> productIdToUsageForExclude) {

      Map<String, Map<String, CostUnitUsage>> productIdToCostUnitUsages = new HashMap<String, Map<String, CostUnitUsage>>();

      // Recalculate the license usage for all products
      for (String productId : productIdToCurrentUsage.keySet()) {
         Map<String, CostUnitUsage> idToCostUnitCurrentUsage =
               productIdToCurrentUsage.get(productId);

         Map<String, CostUnitUsage> idToCostUnitUsageForInclude = null;
         if (productIdToUsageForInclude != null) {
            idToCostUnitUsageForInclude = productIdToUsageForInclude.get(productId);
         }

         Map<String, CostUnitUsage> idToCostUnitUsageForExclude = null;
         if (productIdToUsageForExclude != null) {
            idToCostUnitUsageForExclude = productIdToUsageForExclude.get(productId);
         }

         Map<String, CostUnitUsage> calculatedCostUnitUsages =
               aggregateCostUnitUsagePerUnitId(idToCostUnitCurrentUsage,
                     idToCostUnitUsageForInclude,
                     idToCostUnitUsageForExclude);

         productIdToCostUnitUsages.put(productId, calculatedCostUnitUsages);
      }

      return productIdToCostUnitUsages;
   }

   private static Map<String, CostUnitUsage> aggregateCostUnitUsagePerUnitId(
         Map<String, CostUnitUsage> idToCostUnitCurrerntUsage,
         Map<String, CostUnitUsage> idToCostUnitUsageForInclude,
         Map<String, CostUnitUsage> idToCostUnitUsageForExclude) {
      Map<String, CostUnitUsage> calculatedCostUnitUsage = new LinkedHashMap<String, CostUnitUsage>();

      // Only units present in the current or the include map are output, in that order. A unit
      // that appears only in the exclude map is dropped, not reported as 0.
      Set<String> costUnitIds = new LinkedHashSet<String>();
      if (!Util.isNullOrEmpty(idToCostUnitCurrerntUsage)) {
         for (String costUnitId : idToCostUnitCurrerntUsage.keySet()) {
            costUnitIds.add(costUnitId);
         }
      }

      if (!Util.isNullOrEmpty(idToCostUnitUsageForInclude)) {
         for (String costUnitId : idToCostUnitUsageForInclude.keySet()) {
            costUnitIds.add(costUnitId);
         }
      }

      for (String costUnitId : costUnitIds) {
         long currentUsage = getCostUnitUsageById(costUnitId, idToCostUnitCurrerntUsage);
         long usageForInclude = getCostUnitUsageById(costUnitId, idToCostUnitUsageForInclude);
         long usageForExclude = getCostUnitUsageById(costUnitId, idToCostUnitUsageForExclude);
         // Clamped at zero so that excluding more than is recorded never yields a negative usage.
         // For example, current 4, include 2 and exclude 10 give 0, not -4.
         long calculatedUsage = Math.max(currentUsage + usageForInclude - usageForExclude, 0);
         calculatedCostUnitUsage.put(costUnitId,
               new CostUnitUsageImpl(CostUnitUtil.buildCostUnit(costUnitId), calculatedUsage));
      }

      return calculatedCostUnitUsage;
   }

   /**
    * Output follows the order of the license restrictions. Every restriction's product id must be
    * a key of productIdToCostUnitUsages, because the inner map is used without a null check.
    */
   private static ProductUsage[] buildProductUsage(License license, Map<String, Map<String, CostUnitUsage>> productIdToCostUnitUsages) {
      List<ProductUsage> productsUsages = new ArrayList<ProductUsage>();
      for (LicenseProductRestriction restriction : license.getInfo().getRestrictions()) {
         Map<String, CostUnitUsage> costUnitIdToUsageValue = productIdToCostUnitUsages
               .get(restriction.getProduct().getId());
         List<CostUnitUsage> costUnitUsages = new ArrayList<CostUnitUsage>();
         for (String unitId : costUnitIdToUsageValue.keySet()) {
            costUnitUsages.add(costUnitIdToUsageValue.get(unitId));
         }
         productsUsages.add(new ProductUsageImpl(restriction.getProduct().getId(), costUnitUsages
               .toArray(new CostUnitUsage[costUnitUsages.size()])));
      }
      return productsUsages.toArray(new ProductUsage[productsUsages.size()]);
   }

   /**
    * Private helper method used to set a 0 usage for each license cost unit.
    */
   private static Map<String, Map<String, CostUnitUsage>> buildProductIdToUsageMapWithEmptyValuesFromLicense(License license) {
      assert license != null;
      Map<String, Map<String, CostUnitUsage>> productIdToProductUsage = new HashMap<String, Map<String, CostUnitUsage>>();
      LicenseProductRestriction[] restrictions = license.getInfo().getRestrictions();

      for (LicenseProductRestriction restriction : restrictions) {
         Product product = restriction.getProduct();
         CostUnitLimit[] costUnitLimits = restriction.getCostUnitsLimit();
         Map<String, CostUnitUsage> idToCostUnitUsage =
               buildMatchingCostUnitUsagesWithEmptyValues(costUnitLimits);
         productIdToProductUsage.put(product.getId(), idToCostUnitUsage);
      }

      return productIdToProductUsage;
   }

   private static Map<String, Map<String, CostUnitUsage>> getProductIdToUsageMapFromLicenseUtilization(LicenseUtilization licenseUtilization) {
      // A null utilization yields an immutable empty map.
      if (licenseUtilization == null) {
         return Collections.emptyMap();
      }

      Map<String, Map<String, CostUnitUsage>> productIdToProductUsage = new HashMap<String, Map<String, CostUnitUsage>>();

      for (ProductUsage productUsage : licenseUtilization.getUsage()) {
         Map<String, CostUnitUsage> idToCostUnitUsage =
               getCostUnitIdToCostUnitUsageMap(productUsage.getCostUnitsUsage());
         productIdToProductUsage.put(productUsage.getProductId(), idToCostUnitUsage);
      }

      return productIdToProductUsage;
   }

   /**
    * Builds ProductUtilization object for the specified product based on the utilizations of the product's licenses
    */
   public static ProductUtilization determineProductUtilizationOnProductRead(Product product,
                                                                             LicenseUtilization[] productLicensesUtilizations) {

      // determine the sum of the license cost unit limits for this product
      CostUnitLimit[] costUnitLimits = determineProductCostUnitLimit(product.getId(), productLicensesUtilizations);

      CostUnitUsage[] costUnitUsages = determineProductCostUnitUsage(product.getId(), costUnitLimits, productLicensesUtilizations);

      ProductUtilization productUtilization = new ProductUtilizationImpl(product, costUnitLimits, costUnitUsages);

      return productUtilization;
   }

   /**
    * determine the cost unit limit per product, based on all licenses that have a product restriction for this product.
    * The limits on cost unit basis are summed over all the licenses
    */
   private static CostUnitLimit[] determineProductCostUnitLimit(String productId, LicenseUtilization[] productLicensesUtilizations) {
      Map<String, CostUnitLimit> costUnitIdToLimit = new LinkedHashMap<String, CostUnitLimit>();

      for (LicenseUtilization licenseUtilization : productLicensesUtilizations) {

         LicenseProductRestriction productRestriction = RestrictionUtil.getProductRestrictionForProduct(productId, licenseUtilization.getLicense().getInfo());

         if (productRestriction != null) {
            if (!Util.isNullOrEmpty(productRestriction.getCostUnitsLimit())) {
               for (CostUnitLimit limit : productRestriction.getCostUnitsLimit()) {
                  aggregateCostUnitLimits(costUnitIdToLimit, limit);
               }
            }
         }
      }
      // Limits for the same unit from different licenses are combined into one entry, and units
      // keep the order first seen.
      return costUnitIdToLimit.values().toArray(new CostUnitLimit[]{});
   }

   /**
    * determine the cost unit usage for product. It is the sum of each license's cost unit usage for the given product.
    */
   private static CostUnitUsage[] determineProductCostUnitUsage(String productId, CostUnitLimit[] costUnitLimits, LicenseUtilization[] productLicensesUtilizations) {
      // The usage map is seeded only from the summed limits. aggregateCostUnitUsages adds only to
      // units already present, so usages of units with no limit for this product are ignored.
      Map<String, CostUnitUsage> costUnitIdToUsage = UsageUtil.buildMatchingCostUnitUsagesWithEmptyValues(costUnitLimits);
      // based on the calculated usages, build the product usage
      for (LicenseUtilization licenseUtilization : productLicensesUtilizations) {

         ProductUsage[] licenseProductUsages = licenseUtilization.getUsage();
         if (licenseProductUsages != null) {
            for (ProductUsage licenseProductUsage : licenseProductUsages) {
               // This is an exact product id match, unlike the prefix match in
               // getCostUnitIdToCostUnitUsageForProduct.
               if (licenseProductUsage.getProductId().equals(productId)) {
                  CostUnitUsage[] usages = licenseProductUsage.getCostUnitsUsage();
                  if (!Util.isNullOrEmpty(usages)) {
                     aggregateCostUnitUsages(costUnitIdToUsage, usages);
                  }
               }
            }
         }
      }
      return costUnitIdToUsage.values().toArray(new CostUnitUsage[]{});
   }

   private static void aggregateCostUnitLimits(Map<String, CostUnitLimit> costUnitIdToLimit, CostUnitLimit limit) {
      String unitId = limit.getUnit().getId();
      CostUnitLimit costUnitLimit = costUnitIdToLimit.get(unitId);
      if (costUnitLimit != null) {
         // aggregate limit for same costUnit
         CostUnitUtil.aggregateCostUnitLimits(costUnitLimit, limit);
      } else {
         // A new limit object is stored, so aggregating later limits into it works on this copy
         // and not on the first license's own CostUnitLimit.
         costUnitLimit = new CostUnitLimitImpl();
         costUnitLimit.setUnit(limit.getUnit());
         costUnitLimit.setValue(limit.getValue());
         costUnitLimit.setEnforcementType(limit.getEnforcementType());
         costUnitIdToLimit.put(unitId, costUnitLimit);
      }
   }

   public static void aggregateCostUnitUsages(Map<String, CostUnitUsage> costUnitIdToUsage, CostUnitUsage[] usagesToAdd) {
      for (CostUnitUsage usage : usagesToAdd) {
         String unitId = usage.getUnit().getId();
         CostUnitUsage costUnitUsage = costUnitIdToUsage.get(unitId);
         // A unit that is not already in the map is skipped, not added. For example, with map
         // {CPU=0}, adding CPU=4, CPU=6 and RAM=16 gives {CPU=10}.
         if (costUnitUsage != null) {
            long newValue = costUnitUsage.getValue() + usage.getValue();
            costUnitUsage.setValue(newValue);
         }
      }
   }

   /**
    * for each costUnitLimit, create a corresponding costUnitUsage with empty value. CostUnitLimits and CostUnitUsages are matched by costUnitId
    */
   private static Map<String, CostUnitUsage> buildMatchingCostUnitUsagesWithEmptyValues(CostUnitLimit[] costUnitLimits) {
      Map<String, CostUnitUsage> costUnitIdToCostUnitUsage = new LinkedHashMap<String, CostUnitUsage>();

      if (Util.isNullOrEmpty(costUnitLimits)) {
         return costUnitIdToCostUnitUsage;
      }

      for (CostUnitLimit costUnitLimit : costUnitLimits) {
         CostUnit costUnit = costUnitLimit.getUnit();
         // Each zero usage shares the CostUnit object of its limit, and it is keyed by that unit's
         // id.
         CostUnitUsageImpl impl = new CostUnitUsageImpl(costUnit, 0L);
         costUnitIdToCostUnitUsage.put(costUnit.getId(), impl);
      }
      return costUnitIdToCostUnitUsage;
   }

   private static long getCostUnitUsageById(String costUnitId, Map<String, CostUnitUsage> idToCostUnitUsage) {
      // A missing map or a missing unit both count as 0, so the arithmetic in
      // aggregateCostUnitUsagePerUnitId needs no null checks.
      if (idToCostUnitUsage == null) {
         return 0;
      }

      CostUnitUsage costUnitUsage = idToCostUnitUsage.get(costUnitId);
      long usage = costUnitUsage != null ? costUnitUsage.getValue() : 0;
      return usage;
   }

   /**
    * Helper method used to count all usages for every product id given the product family name.
    *
    * @param productsUsage - usages for all products
    * @param productFamilyName - product family name
    * @return map in the format <CostUnitId, CostUnitUsage>
    */
   public static Map<String, Long> getCostUnitIdToCostUnitUsageForProduct(
         ProductUsage[] productsUsage, String productFamilyName) {
      List<ProductUsage> usageForProductFamily = Arrays
            .stream(productsUsage)
            .filter(
                  usage -> usage.getProductId().startsWith(productFamilyName))
            .collect(Collectors.toList());

      return getCostUnitIdToCostUnitUsage(usageForProductFamily);
   }

   /**
    * For each CostUnitUsage, Id (CPU/core, RAM/GB, etc...) will be mapped to a Long value representing the usage itself.
    * In the case when there are two ProductUsage-s given holding different values for the same CPU/core, each usage will be summed
    * and mapped as exactly one pair to a CostUnitUsage.
    *
    * <p> e.g. <Memory/GB, 20> <CPU/core, 4>
    *
    * @param productsUsage - the ProductUsage list we want to aggregate
    * @return Map(String, Long) - maps Cost Unit Id to aggregated CostUnitUsage
    */
   public static Map<String, Long> getCostUnitIdToCostUnitUsage(List<ProductUsage> productsUsage) {
      // LinkedHashMap keeps units in the order first seen. For example, CPU/core 4 in one
      // ProductUsage and 6 in another give CPU/core=10.
      Map<String, Long> costUnitIdToCostUnitUsage = new LinkedHashMap<String, Long>();
      for (ProductUsage singleProductUsage : productsUsage) {
         CostUnitUsage[] productCostUnitsUsage = singleProductUsage.getCostUnitsUsage();
         for (CostUnitUsage singleProductCostUnitUsage : productCostUnitsUsage) {
            String costUnitId = singleProductCostUnitUsage.getUnit().getId();
            Long costUnitValue = costUnitIdToCostUnitUsage.get(costUnitId);
            if (costUnitValue != null) {
               // Sum up all CostUnit Usages with the same id.
               costUnitValue += singleProductCostUnitUsage.getValue();
            } else {
               costUnitValue = singleProductCostUnitUsage.getValue();
            }
            // Long is immutable, so the summed value has to be put back. The += above only rebinds
            // the local variable.
            costUnitIdToCostUnitUsage.put(costUnitId, costUnitValue);
         }
      }
      return costUnitIdToCostUnitUsage;
   }

   public static Map<String, CostUnitUsageEntity> getCostUnitIdToCostUnitUsageMap(CostUnitUsageEntity[] costUnitUsages) {
      if (Util.isNullOrEmpty(costUnitUsages)) {
         // For null or empty input the returned map is immutable, so callers must not add to it.
         return Collections.emptyMap();
      }

      Map<String, CostUnitUsageEntity> costUnitIdToCostUnitUsage = new LinkedHashMap<String, CostUnitUsageEntity>();
      for (CostUnitUsageEntity costUnitUsage : costUnitUsages) {
         // If an id occurs twice, the later entry replaces the earlier one.
         costUnitIdToCostUnitUsage.put(costUnitUsage.getId(), costUnitUsage);
      }
      return costUnitIdToCostUnitUsage;
   }

   private static Map<String, CostUnitUsage> getCostUnitIdToCostUnitUsageMap(CostUnitUsage[] costUnitUsages) {
      if (Util.isNullOrEmpty(costUnitUsages)) {
         // For null or empty input the returned map is immutable. Callers here only read from it.
         return Collections.emptyMap();
      }

      Map<String, CostUnitUsage> costUnitIdToCostUnitUsage = new LinkedHashMap<String, CostUnitUsage>();
      for (CostUnitUsage costUnitUsage : costUnitUsages) {
         costUnitIdToCostUnitUsage.put(costUnitUsage.getUnit().getId(), costUnitUsage);
      }
      return costUnitIdToCostUnitUsage;
   }
}
