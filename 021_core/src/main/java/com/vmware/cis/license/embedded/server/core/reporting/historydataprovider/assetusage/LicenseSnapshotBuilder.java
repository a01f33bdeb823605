/*
 * Turns a flat list of per-asset usage records into license snapshots, one for each pair of
 * license and cost unit, all stamped with the same time. Records are first grouped by license id.
 * Within each group the usage is summed per cost unit, and each sum becomes one serial-key
 * snapshot. That snapshot takes its license fields, product id and capacity from the group's first
 * record. Capacity is forced to zero when that record's license is expired.
 */
package com.vmware.cis.license.embedded.server.core.reporting.historydataprovider.assetusage;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsage;
import com.vmware.cis.license.embedded.server.core.reporting.data.LicenseSnapshot;
import com.vmware.cis.license.embedded.server.core.reporting.data.SerialKeyLicenseSnapshot;
import com.vmware.cis.license.embedded.server.core.reporting.data.impl.SerialKeyLicenseSnapshotImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LicenseSnapshotBuilder {

   /**
    * Null or empty input returns an empty array, never null, so callers can loop over the result
    * without a check.
    */
   public static LicenseSnapshot[] buildLicenseSnapshots(List<AssetUsage> assetUsageSnapshots, Date timestamp) {
      if (Util.isNullOrEmpty(assetUsageSnapshots)) {
         return new LicenseSnapshot[0];
      }

      Map<String, List<AssetUsage>> licenseIdToSnapshots = groupSnapshotsByLicense(assetUsageSnapshots);
      List<LicenseSnapshot> resultSnapshots = new ArrayList<LicenseSnapshot>();

      // License groups come out in HashMap order, so snapshots of different licenses have no
      // defined order in the result.
      for (List<AssetUsage> assetUsageSnapshotsForLicense : licenseIdToSnapshots.values()) {
         List<LicenseSnapshot> costUnitLicenseSnapshots = buildLicenseSnapshotsForEachAssetCostUnit(assetUsageSnapshotsForLicense, timestamp);
         resultSnapshots.addAll(costUnitLicenseSnapshots);
      }

      return resultSnapshots.toArray(new LicenseSnapshot[resultSnapshots.size()]);
   }

   /**
    * Each list keeps input order, so index 0 is the first record seen for that license. A list is
    * created only when a record is added, so no list is ever empty.
    */
   private static Map<String, List<AssetUsage>> groupSnapshotsByLicense(List<AssetUsage> assetUsageSnapshots) {
      Map<String, List<AssetUsage>> licenseIdToSnapshots = new HashMap<String, List<AssetUsage>>();
      for (AssetUsage usageSnapshot : assetUsageSnapshots) {
         String licenseId = usageSnapshot.getLicense().getLicenseId();
         if (!licenseIdToSnapshots.containsKey(licenseId)) {
            licenseIdToSnapshots.put(licenseId, new ArrayList<AssetUsage>());
         }
         licenseIdToSnapshots.get(licenseId).add(usageSnapshot);
      }
      return licenseIdToSnapshots;
   }

   /**
    * Sums usage per cost unit across all records of one license. Example: asset A reports cpu=2,
    * and asset B reports cpu=4 and vm=1. That gives two snapshots, cpu with usage 6 and vm with
    * usage 1. LinkedHashMap keeps cost units in the order they first appear.
    */
   private static List<LicenseSnapshot> buildLicenseSnapshotsForEachAssetCostUnit(List<AssetUsage> assetUsageSnapshotsForLicense, Date timestamp) {
      Map<String, Long> costUnitIdToAccumulatedAssetUsage = new LinkedHashMap<String, Long>();

      for (AssetUsage assetUsage : assetUsageSnapshotsForLicense) {
         AssetUsage.Usage[] usages = assetUsage.getUsages();
         for (AssetUsage.Usage usage : usages) {
            Long accumulatedUsage = costUnitIdToAccumulatedAssetUsage.get(usage.getCostUnitId());
            if (accumulatedUsage == null) {
               // The running total starts at zero the first time a cost unit is seen; the += below
               // unboxes the total, adds, and boxes it again before it is stored back.
               accumulatedUsage = new Long(0);
            }
            accumulatedUsage += usage.getCostUnitUsage();
            costUnitIdToAccumulatedAssetUsage.put(usage.getCostUnitId(), accumulatedUsage);
         }
      }

      List<LicenseSnapshot> result = new ArrayList<LicenseSnapshot>();
      for (Map.Entry<String, Long> costUnitIdUsageEntry : costUnitIdToAccumulatedAssetUsage.entrySet()) {
         // The group's first record supplies the license metadata and capacity for every cost
         // unit. This relies on the group being non-empty, which the grouping step guarantees.
         LicenseSnapshot snapshot = buildLicenseSnapshot(assetUsageSnapshotsForLicense.get(0), costUnitIdUsageEntry.getKey(), costUnitIdUsageEntry.getValue(), timestamp);

         result.add(snapshot);
      }

      return result;
   }

   private static LicenseSnapshot buildLicenseSnapshot(AssetUsage assetUsageSnapshot, String costUnitId, long costUnitUsage, Date timestamp) {
      SerialKeyLicenseSnapshot skLicenseSnapshot = new SerialKeyLicenseSnapshotImpl();

      skLicenseSnapshot.setLicenseId(assetUsageSnapshot.getLicense().getLicenseId());
      skLicenseSnapshot.setLicenseName(assetUsageSnapshot.getLicense().getLicenseName());
      skLicenseSnapshot.setSerialKeys(assetUsageSnapshot.getLicense().getSerialKeys());
      skLicenseSnapshot.setExpired(assetUsageSnapshot.getLicense().isLicenseExpired());
      skLicenseSnapshot.setProductId(assetUsageSnapshot.getProductId());

      skLicenseSnapshot.setCostUnit(costUnitId);
      skLicenseSnapshot.setUsage(costUnitUsage);
      // An expired license reports capacity 0 and limited, whatever its usage records say.
      if (assetUsageSnapshot.getLicense().isLicenseExpired()) {
         skLicenseSnapshot.setCapacity(0L);
         skLicenseSnapshot.setUnlimitedCapacity(false);
      } else {
         // Capacity is looked up only in this one record's usages, and the first usage with a
         // matching cost unit wins. If none matches, neither capacity setter is called.
         AssetUsage.Usage[] usages = assetUsageSnapshot.getUsages();
         for (AssetUsage.Usage usage : usages) {
            if (usage.getCostUnitId().equals(costUnitId)) {
               skLicenseSnapshot.setCapacity(usage.getCostUnitCapacity());
               skLicenseSnapshot.setUnlimitedCapacity(usage.isCostUnitCapacityUnlimited());
               break;
            }
         }
      }

      // Each snapshot covers exactly one cost unit.
      skLicenseSnapshot.setCostUnitNum(1);
      // The timestamp is stored as epoch milliseconds.
      skLicenseSnapshot.setTimestamp(timestamp.getTime());

      return skLicenseSnapshot;
   }

}
