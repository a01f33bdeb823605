/*
 * Turns a live Asset into an AssetUsage snapshot, or returns null when the asset should not be
 * recorded: missing info, no assigned license, an evaluation license, or a license that failed to
 * decode or was not found. For any other asset it copies identity and product fields, builds the
 * nested License through populateLicenseFields, and builds the Usage array through getAssetUsage.
 * getAssetUsage branches on the concrete LicenseInfo type and, for serial-key licenses, pairs the
 * product's cost-unit limits with reported usage by cost-unit id. All methods are static and keep
 * no state.
 */
package com.vmware.cis.license.embedded.server.core.history.assetusage;

import com.vmware.cis.license.common.domain.RestrictionUtil;
import com.vmware.cis.license.common.misc.DateUtil;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.management.LicenseUtil;
import com.vmware.cis.license.embedded.server.core.management.helpers.MiscLicenseUtil;
import com.vmware.cis.license.embedded.server.core.misc.DefaultUriSchemeUtil;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.AssetInfo;
import com.vmware.vim.binding.cis.license.CostUnitLimit;
import com.vmware.vim.binding.cis.license.CostUnitUsage;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.SerialKeyLicenseInfo;
import com.vmware.vim.binding.cis.license.SubscriptionLicenseInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetUsageBuilder {

   /**
    * The rejection checks run in order and before any field is copied, so every later step works
    * only on an assigned, non-evaluation license that decoded correctly.
    */
   public static AssetUsage buildAssetUsageSnapshot(Asset asset) {

      if (asset == null || asset.getInfo() == null) {
         return null;
      }

      if (!LicenseUtil.isAssetAssignedLicense(asset)) {
         return null;
      }
      
      if(LicenseUtil.isAssetAssignedEvalLicense(asset)) {
         return null;
      }

      if (MiscLicenseUtil.isDecodeErrorLicense(asset.getInfo().getLicense()) ||
          MiscLicenseUtil.isNotFoundErrorLicense(asset.getInfo().getLicense())) {
         return null;
      }

      AssetInfo assetInfo = asset.getInfo();

      AssetUsage assetUsageSnapshot = new AssetUsage();
      String assetInstanceId = assetInfo.getInstanceId();
      String assetScope = assetInfo.getScopeId();

      assetUsageSnapshot.setAssetId(assetInstanceId);
      assetUsageSnapshot.setAssetName(assetInfo.getName());
      assetUsageSnapshot.setAssetScopeId(assetScope);
      assetUsageSnapshot.setAssetProperties(assetInfo.getProperties());

      // A null license makes this a no-op, which leaves the snapshot's license null.
      populateLicenseFields(assetUsageSnapshot, assetInfo.getLicense());

      assetUsageSnapshot.setProductId(assetInfo.getProduct().getId());
      assetUsageSnapshot.setProductName(assetInfo.getProduct().getName());

      AssetUsage.Usage[] usages = getAssetUsage(assetInfo);
      assetUsageSnapshot.setUsages(usages);

      return assetUsageSnapshot;
   }

   private static void populateLicenseFields(AssetUsage snapshot, License license) {
      if (license == null) {
         return;
      }

      AssetUsage.License assetUsageLicense = new AssetUsage.License();

      // The stored id is whatever DefaultUriSchemeUtil.getId returns for the license id, not the
      // raw id value.
      String licenseId = DefaultUriSchemeUtil.getId(license.getId());

      assetUsageLicense.setLicenseId(licenseId);

      LicenseInfo licenseInfo = license.getInfo();
      assetUsageLicense.setLicenseName(licenseInfo.getName());

      Calendar expirationDate = licenseInfo.getExpiration();

      long expirationTimestamp = (expirationDate != null) ? expirationDate.getTimeInMillis() : 0;
      assetUsageLicense.setLicenseExpirationTimestamp(expirationTimestamp);

      // Expired means if the expiration date is not in the future
      boolean isLicenseExpired = (expirationDate != null) ? !DateUtil.isDateInTheFuture(expirationDate.getTime()) : false;
      assetUsageLicense.setLicenseExpired(isLicenseExpired);

      // License info of any other type sets none of serial keys, EA number or SID.
      if (licenseInfo instanceof SerialKeyLicenseInfo) {
         String[] serialKeys = ((SerialKeyLicenseInfo) licenseInfo).getSerialKeys();
         assetUsageLicense.setSerialKeys(serialKeys);
      } else if (licenseInfo instanceof SubscriptionLicenseInfo) {
         SubscriptionLicenseInfo subscriptionLicenseInfo = (SubscriptionLicenseInfo) licenseInfo;

         String eaNumber = subscriptionLicenseInfo.getEntitlementAccountInfo().getNumber();
         assetUsageLicense.setEANumber(eaNumber);

         assetUsageLicense.setSID(subscriptionLicenseInfo.getSubscriptionServiceInfo().getId());
      }

      snapshot.setLicense(assetUsageLicense);

   }

   /**
    * Serial-key licenses give one Usage per cost-unit limit, or a single unlimited placeholder
    * when there are no limits; subscription licenses give one unlimited Usage per reported usage;
    * any other type gives an empty array. Example: limit "cpu"=4 with reported usage "cpu"=3
    * yields id "cpu", usage 3, capacity 4, unlimited false.
    */
   private static AssetUsage.Usage[] getAssetUsage(AssetInfo assetInfo) {
      LicenseInfo assetLicenseInfo = assetInfo.getLicense().getInfo();

      List<AssetUsage.Usage> usages = new ArrayList<AssetUsage.Usage>();

      // Empty rather than null when the product has no restriction, though the restriction's own
      // array may still be null, which the isNullOrEmpty check below covers.
      CostUnitLimit[] costUnitLimits = getCostUnitLimits(assetInfo);

      if (assetLicenseInfo instanceof SerialKeyLicenseInfo) {
         if (!Util.isNullOrEmpty(costUnitLimits)) {
            // Looking up usage by id lets limits and usage arrive in different orders or with
            // different members; usage for a unit that has no limit is dropped.
            Map<String,Long> costUnitIdToUsage = groupCostUnitUsageById(assetInfo.getCostUnitUsage());

            for (CostUnitLimit limit : costUnitLimits) {
               String costUnitId = limit.getUnit().getId();
               long costUnitUsage = 0;
               // A cost unit without reported usage counts as zero usage
               if (costUnitIdToUsage.containsKey(costUnitId)) {
                  costUnitUsage = costUnitIdToUsage.get(costUnitId);
               }
               // A limit of 0 becomes capacity 0 with the unlimited flag set, matching how
               // subscription usages are stored.
               long costUnitCapacity = limit.getValue();

               AssetUsage.Usage usage = new AssetUsage.Usage();
               usage.setCostUnitId(costUnitId);
               usage.setCostUnitUsage(costUnitUsage);
               usage.setCostUnitCapacity(costUnitCapacity);
               // When capacity value is 0, it means unlimited
               usage.setUnlimitedCostUnitCapacity((costUnitCapacity == 0));
               usages.add(usage);
            }
         } else {
            // No cost unit limits: report a single unlimited entry with an empty cost unit id
            AssetUsage.Usage usage = new AssetUsage.Usage();
            usage.setCostUnitId("");
            usage.setCostUnitUsage(0);
            usage.setCostUnitCapacity(0);
            usage.setUnlimitedCostUnitCapacity(true);
            usages.add(usage);
         }
      } else if (assetLicenseInfo instanceof SubscriptionLicenseInfo) {
         for (CostUnitUsage costUnitUsage : assetInfo.getCostUnitUsage()) {
            AssetUsage.Usage usage = new AssetUsage.Usage();
            usage.setCostUnitId(costUnitUsage.getUnit().getId());
            usage.setCostUnitUsage(costUnitUsage.getValue());
            // There is no CostUnit limit for subscription licenses
            usage.setCostUnitCapacity(0);
            usage.setUnlimitedCostUnitCapacity(true);
            usages.add(usage);
         }
      }

      // Sizing the array to the list yields an array of exactly that length, even when it is
      // empty.
      return usages.toArray(new AssetUsage.Usage[usages.size()]);
   }

   /**
    * Finds the restriction for this asset's product inside the license and returns its cost-unit
    * limits, or an empty array when the license has no restriction for the product.
    */
   private static CostUnitLimit[] getCostUnitLimits(AssetInfo assetInfo) {
      LicenseProductRestriction restriction =
         RestrictionUtil.getProductRestrictionForProduct(assetInfo.getProduct().getId(), assetInfo.getLicense().getInfo());

      CostUnitLimit[] limits = new CostUnitLimit[0];

      if (restriction != null) {
         limits = restriction.getCostUnitsLimit();
      }

      return limits;
   }

   /**
    * Null or empty input gives an empty map. If two entries share a unit id, the later one wins,
    * so ids "cpu"=2 then "cpu"=5 leave 5.
    */
   private static Map<String,Long> groupCostUnitUsageById(CostUnitUsage[] usages) {
      if (Util.isNullOrEmpty(usages)) {
         return new HashMap<String,Long>();
      }

      Map<String,Long> costUnitIdToUsage = new HashMap<String,Long>();

      for (CostUnitUsage costUnitUsage : usages) {
         costUnitIdToUsage.put(costUnitUsage.getUnit().getId(), costUnitUsage.getValue());
      }

      return costUnitIdToUsage;
   }

}
