/*
 * Pairs one timestamp with the list of AssetUsage values recorded at that moment, the same pair
 * that insertAssetUsageHistory takes. The no-argument constructor leaves both fields null. The
 * list is stored by reference, so later changes the caller makes to it show up in the snapshot.
 */
package com.vmware.cis.license.embedded.server.core.history.assetusage;

import java.util.Date;
import java.util.List;

public class AssetUsageHistorySnapshot {

   private Date _timestamp;
   private List<AssetUsage> _assetUsageSnapshots;

   public AssetUsageHistorySnapshot() {}

   public AssetUsageHistorySnapshot(Date timestamp, List<AssetUsage> assetUsageSnapshots) {
      _timestamp = timestamp;
      _assetUsageSnapshots = assetUsageSnapshots;
   }

   public Date getTimestamp() {
      return _timestamp;
   }

   public void setTimestamp(Date timestamp) {
      _timestamp = timestamp;
   }

   public List<AssetUsage> getAssetUsageSnapshots() {
      return _assetUsageSnapshots;
   }

   public void setAssetUsageSnapshots(List<AssetUsage> assetUsageSnapshots) {
      _assetUsageSnapshots = assetUsageSnapshots;
   }
}
