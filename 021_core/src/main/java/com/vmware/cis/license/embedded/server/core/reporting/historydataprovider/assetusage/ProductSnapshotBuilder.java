/*
 * Builds capacity and usage totals for each product and cost unit from asset usage records.
 * Records are grouped by product id, and each group goes to LicenseSnapshotBuilder to get
 * snapshots per license and cost unit. Those are regrouped by cost unit and folded into one
 * ProductSnapshot each. All snapshots of one product carry the same full array of that product's
 * license snapshots, across every cost unit. The product name comes from the group's first record.
 * Result order follows HashMap iteration and is not defined.
 */
package com.vmware.cis.license.embedded.server.core.reporting.historydataprovider.assetusage;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsage;
import com.vmware.cis.license.embedded.server.core.reporting.data.LicenseSnapshot;
import com.vmware.cis.license.embedded.server.core.reporting.data.ProductSnapshot;
import com.vmware.cis.license.embedded.server.core.reporting.data.impl.ProductSnapshotImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductSnapshotBuilder {

   /**
    * Null or empty input returns a new empty list.
    */
   public static List<ProductSnapshot> buildProductSnapshots(List<AssetUsage> assetUsageSnapshots, Date timestamp) {
      if (Util.isNullOrEmpty(assetUsageSnapshots)) {
         return new ArrayList<ProductSnapshot>();
      }

      Map<String, List<AssetUsage>> productIdToAssetUsageSnapshots = groupAssetUsageSnapshotsByProductId(assetUsageSnapshots);
      List<ProductSnapshot> productSnapshots = buildProductSnapshots(productIdToAssetUsageSnapshots, timestamp);

      return productSnapshots;
   }

   private static List<ProductSnapshot> buildProductSnapshots(Map<String, List<AssetUsage>> productIdToAssetUsageSnapshotsMap, Date timestamp) {
      if (Util.isNullOrEmpty(productIdToAssetUsageSnapshotsMap)) {
         return new ArrayList<ProductSnapshot>();
      }

      List<ProductSnapshot> resultProductSnapshots = new ArrayList<ProductSnapshot>();
      for (Map.Entry<String, List<AssetUsage>> entry : productIdToAssetUsageSnapshotsMap.entrySet()) {
         String productId = entry.getKey();
         List<AssetUsage> assetUsageSnapshotsForProduct = entry.getValue();
         // Groups are created only when a record is added, so index 0 always exists. If records
         // under one product id carry different names, the first one seen wins.
         String productName = assetUsageSnapshotsForProduct.get(0).getProductName();

         // License snapshots are built from this product's records only. A license used by two
         // products therefore yields separate snapshots under each, each holding only that
         // product's usage.
         LicenseSnapshot[] licenseSnapshotsForProduct = LicenseSnapshotBuilder.buildLicenseSnapshots(assetUsageSnapshotsForProduct, timestamp);
         List<ProductSnapshot> productSnapshots = buildProductSnapshots(productId, productName, licenseSnapshotsForProduct, timestamp);
         resultProductSnapshots.addAll(productSnapshots);
      }

      return resultProductSnapshots;
   }

   /**
    * Produces one ProductSnapshot for each distinct cost unit found among the product's license
    * snapshots. An empty array gives an empty list.
    */
   private static List<ProductSnapshot> buildProductSnapshots(String productId, String productName,
         LicenseSnapshot[] licenseSnapshotsForProduct, Date timestamp) {
      List<ProductSnapshot> resultProductSnapshots = new ArrayList<ProductSnapshot>();

      Map<String, List<LicenseSnapshot>> costUnitIdToLicenseSnapshots = groupLicenseSnapshotsByCostUnitId(licenseSnapshotsForProduct);

      for (Map.Entry<String, List<LicenseSnapshot>> entry : costUnitIdToLicenseSnapshots.entrySet()) {
         String costUnitId = entry.getKey();
         List<LicenseSnapshot> licenseSnapshotsForCostUnit = entry.getValue();

         ProductSnapshot productSnapshot = buildProductSnapshot(
               productId, productName, costUnitId, licenseSnapshotsForCostUnit, licenseSnapshotsForProduct, timestamp);

         resultProductSnapshots.add(productSnapshot);
      }
      return resultProductSnapshots;
   }

   /**
    * Folds the license snapshots of one cost unit into totals. Example: capacities 10 (limited),
    * unlimited, then 5, with usages 3, 4 and 2. After the first, capacity is 10. The second sets
    * the flag and resets capacity to 0. The third is skipped for capacity. Result: capacity 0,
    * unlimited true, usage 9.
    */
   private static ProductSnapshot buildProductSnapshot(String productId, String productName,
         String costUnitId, List<LicenseSnapshot> licenseSnapshotsForCostUnit, LicenseSnapshot[] licenseSnapshotsForProduct,
         Date timestamp) {
      long costUnitCapacity = 0L;
      long costUnitUsage = 0L;
      boolean isUnlimtedCapacity = false;

      for (LicenseSnapshot licenseSnapshot : licenseSnapshotsForCostUnit) {
         // Once any license is unlimited, capacity stays 0 and the flag stays true for the rest of
         // the loop. Licenses before it still count toward nothing.
         if (!isUnlimtedCapacity) {
            costUnitCapacity += licenseSnapshot.getCapacity();
            isUnlimtedCapacity = licenseSnapshot.isUnlimitedCapacity();
            costUnitCapacity = (isUnlimtedCapacity ? 0 : costUnitCapacity);
         }
         // Usage is summed over every license, whether or not capacity is unlimited.
         costUnitUsage += licenseSnapshot.getUsage();
      }

      ProductSnapshot productSnapshot = buildProductSnapshot(
            productId, productName, costUnitId, costUnitCapacity, isUnlimtedCapacity, costUnitUsage,
            licenseSnapshotsForProduct, timestamp);
      return productSnapshot;
   }

   private static ProductSnapshot buildProductSnapshot(String productId,
         String productName, String costUnitId, long costUnitCapacity,
         boolean isUnlimtedCapacity, long costUnitUsage,
         LicenseSnapshot[] licenseSnapshotsForProduct, Date timestamp) {
      ProductSnapshot productSnapshot = new ProductSnapshotImpl();
      productSnapshot.setProductId(productId);
      productSnapshot.setProductName(productName);
      productSnapshot.setCostUnit(costUnitId);
      productSnapshot.setCapacity(costUnitCapacity);
      productSnapshot.setUnlimitedCapacity(isUnlimtedCapacity);
      productSnapshot.setUsage(costUnitUsage);
      // Gets the product's whole license array, not only the snapshots of this cost unit.
      productSnapshot.setLicenses(licenseSnapshotsForProduct);
      productSnapshot.setTimestamp(timestamp.getTime());
      return productSnapshot;
   }

   /**
    * Each list keeps input order and is created only on add, so no list is ever empty. A null
    * product id becomes its own HashMap key.
    */
   private static Map<String, List<AssetUsage>> groupAssetUsageSnapshotsByProductId(List<AssetUsage> assetUsageSnapshots) {
      Map<String, List<AssetUsage>> productIdToAssetUsageSnapshots = new HashMap<String, List<AssetUsage>>();
      for (AssetUsage assetUsageSnapshot : assetUsageSnapshots) {
         String productId = assetUsageSnapshot.getProductId();
         if (!productIdToAssetUsageSnapshots.containsKey(productId)) {
            productIdToAssetUsageSnapshots.put(productId, new ArrayList<AssetUsage>());
         }
         productIdToAssetUsageSnapshots.get(productId).add(assetUsageSnapshot);

      }
      return productIdToAssetUsageSnapshots;
   }

   /**
    * Works like the product grouping, keyed by each license snapshot's cost unit string.
    */
   private static Map<String, List<LicenseSnapshot>> groupLicenseSnapshotsByCostUnitId(LicenseSnapshot[] licenseSnapshots) {
      Map<String, List<LicenseSnapshot>> costUnitIdToLicenseSnapshots = new HashMap<String, List<LicenseSnapshot>>();
      for (LicenseSnapshot licenseSnapshot : licenseSnapshots) {
         String costUnitId = licenseSnapshot.getCostUnit();
         if (!costUnitIdToLicenseSnapshots.containsKey(costUnitId)) {
            costUnitIdToLicenseSnapshots.put(costUnitId, new ArrayList<LicenseSnapshot>());
         }
         costUnitIdToLicenseSnapshots.get(costUnitId).add(licenseSnapshot);
      }
      return costUnitIdToLicenseSnapshots;
   }

}
