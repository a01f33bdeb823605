/*
 * Decides whether the cost unit usage of licenses exceeds their limits, through three entry points
 * that feed one pipeline. checkLicenseLimits checks the given utilizations with no asset IDs.
 * checkHardEnforcedLicenseLimitsForLicenses groups assets by their new license before checking.
 * checkHardEnforcedLicenseLimitsForAssets checks each asset against its own license's utilization.
 * Each walks a license's product restrictions, matches products and cost units to the usage by ID,
 * keeps the limits filterCostUnitLimitsForEnforcement passes and records usage strictly above a
 * limit; all violations from one call are thrown together in a single
 * LicenseLimitEnforcementException.
 */
package com.vmware.cis.license.embedded.server.core.management.enforcement.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.cis.license.embedded.server.core.management.enforcement.ExceededLicenseLimitCostUnitDetails;
import com.vmware.cis.license.embedded.server.core.management.enforcement.LicenseLimitEnforcementException;
import com.vmware.cis.license.embedded.server.core.management.enforcement.LicenseLimitEnforcer;
import com.vmware.cis.license.embedded.server.core.management.helpers.MiscLicenseUtil;
import com.vmware.cis.license.embedded.server.core.misc.EoemUtil;
import com.vmware.vim.binding.cis.license.CostUnitLimit;
import com.vmware.vim.binding.cis.license.CostUnitUsage;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.LicenseUtilization;
import com.vmware.vim.binding.cis.license.Product;
import com.vmware.vim.binding.cis.license.ProductUsage;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the license limit enforcement.
 *
 * Compares the cost unit usages of licenses against their soft and hard enforced limits.
 */
public class LicenseLimitEnforcerImpl implements LicenseLimitEnforcer {

   @Override
   public void checkLicenseLimits(LicenseUtilization[] licenseUtilizations)
         throws LicenseLimitEnforcementException {
      // Violations from all licenses accumulate here, so the caller gets one exception listing
      // everything rather than only the first license that failed.
      List<ExceededLicenseLimitCostUnitDetails> limitViolations =
            new ArrayList<ExceededLicenseLimitCostUnitDetails>();

      // check for limit violations for each license
      //
      for (LicenseUtilization licenseUtilization : licenseUtilizations) {
         License license = licenseUtilization.getLicense();
         // Only licenses with hard-enforced limits pass this test whatever the flag; the false
         // flag matters further down, where getLimitViolationsForProduct then also compares
         // soft-enforced limits.
         if (shouldCheckLicenseLimits(license, false)) {
            ProductUsage[] licenseProductUsages = licenseUtilization.getUsage();

            // No tracked assets during checking for limit violations,
            // hence assetIds is an empty list
            //
            List<String> assetIds = Collections.emptyList();

            // The violations carry an empty asset list, since this check has no specific assets
            // behind it.
            List<ExceededLicenseLimitCostUnitDetails> licenseLimitViolations =
                  getLimitViolationsForLicense(
                        license, assetIds, licenseProductUsages, false);
            limitViolations.addAll(licenseLimitViolations);
         }
      }

      if (!Util.isNullOrEmpty(limitViolations)) {
         throw new LicenseLimitEnforcementException(
               limitViolations.toArray(new ExceededLicenseLimitCostUnitDetails[0]));
      }
   }

   /**
    * Checks the new license utilizations against their hard enforced limits.
    *
    * @param assetEntityToNewLicense assets mapped to their new license; assets
    * mapped to null are not reported in the violations
    * @param licenseNewUtilizations the new utilizations of the licenses
    * @throws LicenseLimitEnforcementException if a hard enforced limit is exceeded
    */
   @Override
   public void checkHardEnforcedLicenseLimitsForLicenses(
         Map<AssetEntity, License> assetEntityToNewLicense, LicenseUtilization[] licenseNewUtilizations)
         throws LicenseLimitEnforcementException {
      // Either argument being null skips the check and returns normally, as if no limit were
      // exceeded.
      if (assetEntityToNewLicense == null || licenseNewUtilizations == null) {
         return;
      }

      List<ExceededLicenseLimitCostUnitDetails> hardEnforcedLimitViolations =
            new ArrayList<ExceededLicenseLimitCostUnitDetails>();
      // Example: A1 and A2 mapped to L1 and A3 mapped to null give {L1: [A1, A2]}, so each
      // violation of L1 names both A1 and A2.
      Map<URI, List<String>> licenseUriToAssetIds =
            buildLicenseUriToAssetIds(assetEntityToNewLicense);

      for (LicenseUtilization licenseUtilization : licenseNewUtilizations) {
         License license = licenseUtilization.getLicense();

         // Evaluation and embedded OEM licenses are skipped here; those are the ones
         // checkHardEnforcedLicenseLimitsForAssets checks per asset.
         if (shouldCheckLicenseLimits(license, true)) {
            // For a license that no asset maps to, the map lookup returns null, and that null
            // becomes the asset list of its violations.
            List<ExceededLicenseLimitCostUnitDetails> licenseHardEnforcedLimitViolations
                  = getLimitViolationsForLicense(license,
                        licenseUriToAssetIds.get(license.getId()),
                        licenseUtilization.getUsage(),
                        true);
            hardEnforcedLimitViolations.addAll(licenseHardEnforcedLimitViolations);
         }
      }

      if (!Util.isNullOrEmpty(hardEnforcedLimitViolations)) {
         throw new LicenseLimitEnforcementException(
               hardEnforcedLimitViolations.toArray(new ExceededLicenseLimitCostUnitDetails[0]));
      }
   }

   /**
    *
    * @param assetEntityToAssetLicenseUtilization
    *           assets that need to be checked for license usage, mapped to the utilization of their license
    * @throws LicenseLimitEnforcementException if the license usage is over limit
    */
   @Override
   public void checkHardEnforcedLicenseLimitsForAssets(
         Map<AssetEntity, LicenseUtilization> assetEntityToAssetLicenseUtilization)
         throws LicenseLimitEnforcementException {
      if (assetEntityToAssetLicenseUtilization == null) {
         return;
      }

      List<ExceededLicenseLimitCostUnitDetails> limitViolations =
            new ArrayList<ExceededLicenseLimitCostUnitDetails>();

      // Each asset is checked on its own against its license's utilization, so a license shared by
      // two assets can yield one violation per asset.
      for (Map.Entry<AssetEntity, LicenseUtilization> entry : assetEntityToAssetLicenseUtilization.entrySet()) {
         AssetEntity assetEntity = entry.getKey();
         LicenseUtilization licenseUtilization = entry.getValue();

         License license = licenseUtilization.getLicense();

         // The reverse of shouldCheckLicenseLimits: only evaluation or embedded OEM licenses with
         // hard-enforced limits go on, and each violation names just this asset's ID.
         if (!shouldCheckLicenseLimitsForAsset(license, true)) {
            continue;
         }
         ProductUsage[] licenseProductUsages = licenseUtilization.getUsage();

         List<ExceededLicenseLimitCostUnitDetails> licenseLimitViolations =
               getLimitViolationsForLicense(
                     license, Arrays.asList(new String[]{assetEntity.getId()}), licenseProductUsages, true);
         limitViolations.addAll(licenseLimitViolations);
      }

      if (!Util.isNullOrEmpty(limitViolations)) {
         throw new LicenseLimitEnforcementException(
               limitViolations.toArray(new ExceededLicenseLimitCostUnitDetails[0]));
      }
   }

   @Override
   public boolean shouldCheckLicenseLimits(
         License license, boolean hardEnforcementsOnly) {
      // Evaluation and embedded OEM licenses are left out of license-level checks and handled by
      // the per-asset check instead.
      if (MiscLicenseUtil.isEvalLicense(license) ||
            EoemUtil.isEmbeddedOemLicense(license)) {
         return false;
      }
      boolean needUnitEnforcementCheck =
            hasCostUnitsThatNeedEnforcement(license, hardEnforcementsOnly);
      return needUnitEnforcementCheck;
   }

   private static boolean shouldCheckLicenseLimitsForAsset(
         License license, boolean hardEnforcementsOnly) {
      if (!MiscLicenseUtil.isEvalLicense(license) &&
            !EoemUtil.isEmbeddedOemLicense(license)) {
         return false;
      }
      boolean needUnitEnforcementCheck =
            hasCostUnitsThatNeedEnforcement(license, hardEnforcementsOnly);
      return needUnitEnforcementCheck;
   }

   private static List<ExceededLicenseLimitCostUnitDetails>
      getLimitViolationsForLicense(
            License license, List<String> assetIds,
            ProductUsage[] licenseProductUsages, boolean hardEnforcementsOnly) {
      List<ExceededLicenseLimitCostUnitDetails> licenseLimitViolations =
            new ArrayList<ExceededLicenseLimitCostUnitDetails>();

      // Each restriction names a product and its limits; every restricted product needs an entry
      // in the usages, as getProductUsage requires.
      LicenseProductRestriction[] restrictions =
            license.getInfo().getRestrictions();
      // iterate over each product contained in the license
      for (LicenseProductRestriction restriction : restrictions) {

         Product product = restriction.getProduct();
         CostUnitLimit[] productCostUnitLimits =
               restriction.getCostUnitsLimit();

         ProductUsage productUsage =
               getProductUsage(product.getId(), licenseProductUsages);
         CostUnitUsage[] productCostUnitUsages = productUsage.getCostUnitsUsage();

         List<ExceededLicenseLimitCostUnitDetails> productLimitViolations =
               getLimitViolationsForProduct(
                     license, assetIds, product, productCostUnitLimits,
                     productCostUnitUsages, hardEnforcementsOnly);
         licenseLimitViolations.addAll(productLimitViolations);
      }
      return licenseLimitViolations;
   }

   private static List<ExceededLicenseLimitCostUnitDetails>
   getLimitViolationsForProduct(
         License license, List<String> assetIds, Product product,
         CostUnitLimit[] productCostUnitLimits,
         CostUnitUsage[] productCostUnitUsages, boolean hardEnforcementsOnly) {
      List<ExceededLicenseLimitCostUnitDetails> productLimitViolations =
            new ArrayList<ExceededLicenseLimitCostUnitDetails>();

      // keep only the limits that are subject to enforcement
      productCostUnitLimits = filterCostUnitLimitsForEnforcement(
            productCostUnitLimits, hardEnforcementsOnly);

      // iterate over each cost unit constrained with a limit
      for (CostUnitLimit limit : productCostUnitLimits) {

         long costUnitLimit = limit.getValue();
         String costUnitId = limit.getUnit().getId();

         CostUnitUsage usage = getCostUnitUsageById(costUnitId, productCostUnitUsages);
         long costUnitNewUsage = usage.getValue();

         // Strict comparison, so usage equal to the limit passes. Example: a hard-enforced
         // cpuPackage limit of 16 with usage 17 yields one violation recording 17 and 16, while
         // usage 16 yields none.
         if (costUnitNewUsage > costUnitLimit) {
            productLimitViolations.add(
                  new ExceededLicenseLimitCostUnitDetails(assetIds,
                        license.getInfo().getName(), product.getName(), costUnitId,
                        costUnitNewUsage, costUnitLimit));
         }
      }
      return productLimitViolations;
   }

   private static ProductUsage getProductUsage(
         String productId, ProductUsage[] allProductsUsages) {
      // Preconditions: a non-null ID and non-empty usages. The asserts run only when assertions
      // are enabled; otherwise a missing match returns null.
      assert productId != null;
      assert allProductsUsages != null && allProductsUsages.length > 0;

      ProductUsage result = null;

      // Linear scan in which the first usage with an equal product ID wins.
      for (ProductUsage productUsage : allProductsUsages) {
         if (productUsage.getProductId().equals(productId)) {
            result = productUsage;
            break;
         }
      }

      assert result != null;

      return result;
   }

   /**
    * The hardEnforcementsOnly argument is not consulted: limits are always filtered as
    * hard-enforced. Only a hard-enforced, non-zero limit, with a cpuPackage limit at most 1000,
    * makes this true.
    */
   static boolean hasCostUnitsThatNeedEnforcement(License license,
                                                  boolean hardEnforcementsOnly) {
      // A null license has nothing to enforce.
      if (license == null) return false;
      boolean hasHardEnforcedCostUnitLimit = false;

      LicenseProductRestriction[] restrictions =
            license.getInfo().getRestrictions();
      for (LicenseProductRestriction restriction : restrictions) {
         CostUnitLimit[] productCostUnitLimits =
               restriction.getCostUnitsLimit();
         // If there are cost units with hard enforced limits,
         // we have to check the limit violation
         // Check only for hard-enforced behavior
         productCostUnitLimits = filterCostUnitLimitsForEnforcement(
               productCostUnitLimits, true);
         // One restriction with a surviving limit is enough, so the loop stops at the first.
         if (!Util.isNullOrEmpty(productCostUnitLimits)) {
            hasHardEnforcedCostUnitLimit = true;
            break;
         }
      }
      return hasHardEnforcedCostUnitLimit;
   }

   /**
    * Filters out the limits that
    * 1. do not apply for quantity over 1000 when hardEnforcementsOnly is true and the unit key contains "cpuPackage"
    * 2. have value 0
    * 3. are not of type hard-enforced if hardEnforcementsOnly is true.
    */
   static CostUnitLimit[] filterCostUnitLimitsForEnforcement(
         CostUnitLimit[] productCostUnitLimits, boolean hardEnforcementsOnly) {
      // Null or empty input yields a new empty array, never null, so callers can loop over the
      // result directly.
      if (Util.isNullOrEmpty(productCostUnitLimits)) return new CostUnitLimit[0];

      List<CostUnitLimit> filteredLimits = new ArrayList<CostUnitLimit>();
      for (CostUnitLimit limit : productCostUnitLimits) {
         // The enforcement type is compared as a string with the toString of
         // DlfLicenseData.EnforcementType.hardEnforced. When only hard enforcement counts, a limit
         // with a null or any other type is dropped.
         if (hardEnforcementsOnly &&
               !DlfLicenseData.EnforcementType.hardEnforced.toString().equals(limit.getEnforcementType())) {
            continue;
         }

         // Example: with hardEnforcementsOnly true, the limits hard cpuPackage 2000, hard
         // cpuPackage 32, soft vm 10 and hard memory 0 reduce to cpuPackage 32. With false, the
         // result is cpuPackage 2000, cpuPackage 32 and vm 10.
         long costUnitLimit = limit.getValue();

         // if there are no limits skip
         //
         if (costUnitLimit == 0L) {
            continue;
         }

         // filter out the CPU package limits for quantity > 1000
         //
         if (hardEnforcementsOnly && limit.getUnit().getId().contains("cpuPackage")
               && costUnitLimit > 1000L) {
            // The match is a substring test, so it affects any unit whose ID contains
            // "cpuPackage"; the 1000 cap applies only under hard enforcement.
            continue;
         }

         filteredLimits.add(limit);
      }

      // The filtered limits keep their input order.
      return filteredLimits.toArray(new CostUnitLimit[filteredLimits.size()]);
   }

   private static CostUnitUsage getCostUnitUsageById(
         String costUnitId, CostUnitUsage[] costUnitUsages) {
      // Same preconditions as getProductUsage. The first usage whose unit ID equals the limit's
      // unit ID is returned, and with assertions disabled a missing one yields null.
      assert costUnitId != null;
      assert costUnitUsages != null && costUnitUsages.length > 0;

      CostUnitUsage result = null;

      for (CostUnitUsage costUnitUsage : costUnitUsages) {
         if (costUnitUsage.getUnit().getId().equals(costUnitId)) {
            result = costUnitUsage;
            break;
         }
      }

      assert result != null;

      return result;
   }

   /**
    * Inverts the asset-to-license map into license ID to asset IDs, so that each license
    * utilization can name every asset moving onto it.
    */
   private static Map<URI, List<String>> buildLicenseUriToAssetIds(Map<AssetEntity, License> assetEntityToLicense) {
      Map<URI, List<String>> licenseUriToAssetIds = new HashMap<>();

      for (Map.Entry<AssetEntity, License> entry : assetEntityToLicense.entrySet()) {
         License license = entry.getValue();

         if (license == null) {
            // assets without a license are not bound to any license
            continue;
         }

         URI licenseUri = license.getId();

         List<String> assetIds = licenseUriToAssetIds.get(licenseUri);

         // The first asset of a license creates its list and later ones append, in the map's
         // iteration order.
         if (assetIds == null) {
            assetIds = new ArrayList<String>();
            licenseUriToAssetIds.put(licenseUri, assetIds);

         }

         assetIds.add(entry.getKey().getId());
      }

      return licenseUriToAssetIds;
   }
}
