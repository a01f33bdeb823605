/*
 * Takes one usage snapshot of every asset the system manager returns and stores it in the usage
 * history under the given time. tryDoAccounting first collects data through getCurrentData, which
 * turns a ManagementException into null, then passes the list to storeSnapshots, which maps
 * storage exceptions to a result. The result is pushed to the health component before the boolean
 * is returned. getCurrentData is protected so a subclass can wrap collection, as
 * ConcurrentAssetUsageHistoryAccounterImpl does with a read lock.
 */
package com.vmware.cis.license.embedded.server.core.history.accounting.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.history.accounting.HistoryAccounter;
import com.vmware.cis.license.embedded.server.core.history.accounting.health.LicenseHistoryAccountingHealth;
import com.vmware.cis.license.embedded.server.core.history.accounting.health.LicenseHistoryAccountingHealth.HistoryKeepingResult;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsage;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsageBuilder;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsageHistoryManagementException;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsageHistoryManager;
import com.vmware.cis.license.embedded.server.core.management.SystemManager;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.vim.binding.cis.license.Asset;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of HistoryAccounter interface
 * 
 * It obtains current usage and stores a snapshot tagged with the snapshot time.
 * @see HistoryAccounter
 */
public class AssetUsageHistoryAccounterImpl implements HistoryAccounter {
   
   private static final Log _log = LogFactory.getLog(AssetUsageHistoryAccounterImpl.class);
   
   private final LicenseHistoryAccountingHealth _health;
   
   private final SystemManager _systemManager;
   
   private final AssetUsageHistoryManager _assetUsageHistoryManager;
   
   public AssetUsageHistoryAccounterImpl(LicenseHistoryAccountingHealth health,
         SystemManager systemManager, AssetUsageHistoryManager assetUsageHistoryManager) {
      this._health = health;
      this._systemManager = systemManager;
      this._assetUsageHistoryManager = assetUsageHistoryManager;
   }
   
   @Override
   public boolean tryDoAccounting(Date timestamp) {
      
      List<AssetUsage> data = getCurrentData();
      LicenseHistoryAccountingHealth.HistoryKeepingResult usageHistoryKeepingResult;
      // Null here means collecting failed; an empty list is not a failure and is still passed on
      // to be stored.
      if (data == null) {
         usageHistoryKeepingResult = HistoryKeepingResult.OBTAIN_LICENSE_HISTORY_FAILURE;
      } else {
         usageHistoryKeepingResult = storeSnapshots(timestamp, data);
      }
      
      // Health is updated on every attempt, so a later success replaces an earlier warning.
      _health.updateHistoryKeeperResultStatus(usageHistoryKeepingResult);
      
      // Tampered data still counts as a completed attempt: the caller gets true while health shows
      // the tampering warning. Only the collection and storage failures give false.
      boolean isSuccessfullAttempt = usageHistoryKeepingResult == HistoryKeepingResult.OK ||
            usageHistoryKeepingResult == HistoryKeepingResult.HISTORY_DATA_TAMPERED;
      
      return isSuccessfullAttempt;
   }

   protected List<AssetUsage> getCurrentData() {
      try {
         List<AssetUsage> assetUsageSnapshots = getCurrentAssetUsageData();
         return assetUsageSnapshots;
      } catch (ManagementException e) {
         return null;
      }
   }
   
   private HistoryKeepingResult storeSnapshots(Date timestamp, List<AssetUsage> data) {
      HistoryKeepingResult usageHistoryKeepingResult;
      
      if (data == null) {
         return HistoryKeepingResult.OBTAIN_LICENSE_HISTORY_FAILURE;
      }
      
      try {
         _assetUsageHistoryManager.insertAssetUsageHistory(timestamp, data);
         usageHistoryKeepingResult = HistoryKeepingResult.OK;
         
      } catch(Exception e) {
         // The tampering exception gets its own result; any other exception, including unchecked
         // ones, is reported as a storage failure.
         if (e instanceof AssetUsageHistoryManagementException.TamperedDataException) {
            if (_log.isErrorEnabled()) {
               _log.error("License history usage data tampering detected: ", e);
            }
            usageHistoryKeepingResult = HistoryKeepingResult.HISTORY_DATA_TAMPERED;
         }
         else {
            if (_log.isErrorEnabled()) {
               _log.error("Cannot store license usage: ", e);
            }
            usageHistoryKeepingResult = HistoryKeepingResult.STORE_LICENSE_HISTORY_FAILURE;
         }
      }
      
      return usageHistoryKeepingResult;
   }
   
   private List<AssetUsage> getCurrentAssetUsageData() throws ManagementException {

      Asset[] assets = _systemManager.searchAssets(null);

      // A null or empty answer yields an empty list rather than null, so having no assets is
      // stored as an empty snapshot instead of reported as a failure.
      if (Util.isNullOrEmpty(assets)) {
         return new ArrayList<AssetUsage>();
      }

      List<AssetUsage> assetUsageSnapshots = new ArrayList<AssetUsage>();

      for (int i = 0; i < assets.length; i++) {
         
         AssetUsage snapshot = AssetUsageBuilder.buildAssetUsageSnapshot(assets[i]);
         assets[i] = null; // This is just a hint for GC, as soon as possible
         // The builder may return null for an asset; such assets are left out, so with three
         // assets and one null result the list holds two snapshots.
         if (snapshot != null) {
            assetUsageSnapshots.add(snapshot);
         }
      }

      return assetUsageSnapshots;
   }
}
