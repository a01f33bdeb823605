/*
 * Converts AssetUsage records into AssetSnapshot objects for a single cost unit at a single
 * timestamp. The list method maps each record through the single-record method. That method takes
 * the first usage of the record whose cost unit id equals the requested one and copies the asset
 * and usage fields into a new snapshot.
 */
package com.vmware.cis.license.embedded.server.core.reporting.historydataprovider.assetusage;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsage;
import com.vmware.cis.license.embedded.server.core.reporting.data.AssetSnapshot;
import com.vmware.cis.license.embedded.server.core.reporting.data.impl.AssetSnapshotImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builder for a {@link AssetSnapshot}
 */
public class AssetSnapshotBuilder {

   public static List<AssetSnapshot> buildAssetSnapshots(List<AssetUsage> assetUsageSnapshots,
         String costUnitId, Date timestamp) {

      // Null or empty input gives a new empty list.
      if (Util.isNullOrEmpty(assetUsageSnapshots)) {
         return new ArrayList<>();
      }

      List<AssetSnapshot> assetSnapshots = new ArrayList<>();

      for (AssetUsage assetUsageSnapshot : assetUsageSnapshots) {
         AssetSnapshot assetSnapshot =
            buildAssetSnapshot(assetUsageSnapshot, costUnitId, timestamp);

         // The result keeps one element per input record, in input order; the element is null when
         // the record had no usage for costUnitId.
         assetSnapshots.add(assetSnapshot);
      }

      return assetSnapshots;
   }

   private static AssetSnapshot buildAssetSnapshot(AssetUsage assetUsageSnapshot,
         String costUnitId, Date timestamp) {

      AssetSnapshot assetSnapshot = null;

      for (AssetUsage.Usage usage : assetUsageSnapshot.getUsages()) {

         // The usage's id is the receiver of equals, so a null costUnitId argument matches no
         // usage and the method returns null.
         if (!usage.getCostUnitId().equals(costUnitId)) {
            continue;
         }

         assetSnapshot = new AssetSnapshotImpl();
         assetSnapshot.setAssetId(assetUsageSnapshot.getAssetId());
         assetSnapshot.setAssetName(assetUsageSnapshot.getAssetName());
         assetSnapshot.setAssetScope(assetUsageSnapshot.getAssetScopeId());
         // An asset whose scope id is null or empty is flagged as multi-VC; a scope id of ""
         // therefore gives multiVc true.
         assetSnapshot.setMultiVc(Util.isNullOrEmpty(assetUsageSnapshot.getAssetScopeId()));
         assetSnapshot.setCostUnit(usage.getCostUnitId());
         assetSnapshot.setUsage(usage.getCostUnitUsage());
         assetSnapshot.setCapacity(usage.getCostUnitCapacity());
         assetSnapshot.setUnlimitedCapacity(usage.isCostUnitCapacityUnlimited());
         assetSnapshot.setTimestamp(timestamp.getTime());
         // Only the first matching usage is used; any later usage with the same cost unit is
         // ignored.
         break;
      }

      return assetSnapshot;
   }
}
