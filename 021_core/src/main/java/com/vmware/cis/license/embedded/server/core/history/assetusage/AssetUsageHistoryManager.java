package com.vmware.cis.license.embedded.server.core.history.assetusage;

import java.util.Date;
import java.util.List;

/**
 * Stores and reads AssetUsage snapshots keyed by the time they were taken.
 */
public interface AssetUsageHistoryManager {

   /**
    * Inserts point in time snapshots of asset usage information.
    * 
    * @param timestamp
    *           point in time
    * @param assetUsageSnapshots
    *           asset usage information for that point in time
    * @throws AssetUsageHistoryManagementException
    *            if the history cannot be stored
    */
   public void insertAssetUsageHistory(Date timestamp, List<AssetUsage> assetUsageSnapshots)
         throws AssetUsageHistoryManagementException;

   /**
    * Returns the asset usage history snapshots in the given time range.
    * 
    * @param startTime
    *           lower bound of the range
    * @param endTime
    *           upper bound of the range
    * @return the snapshots in this time range
    * @throws AssetUsageHistoryManagementException
    *            if the history cannot be read
    */
   public AssetUsageHistorySnapshot[] getAssetUsageHistory(Date startTime, Date endTime)
         throws AssetUsageHistoryManagementException;

   /**
    * Takes the same time range as getAssetUsageHistory and declares the same checked exception.
    * Which snapshots count as invalid is left to the implementation.
    */
   public AssetUsageHistorySnapshot[] getAssetUsageHistorySkipInvalidSnapshots(Date startTime, Date endTime)
         throws AssetUsageHistoryManagementException;

   /**
    * Removes all asset usage history.
    * 
    * @throws AssetUsageHistoryManagementException
    *            if the history cannot be cleared
    */
   public void clearAssetUsageHistory() throws AssetUsageHistoryManagementException;
}
