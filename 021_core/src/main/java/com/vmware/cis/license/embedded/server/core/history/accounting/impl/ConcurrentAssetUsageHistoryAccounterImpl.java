package com.vmware.cis.license.embedded.server.core.history.accounting.impl;

import com.vmware.cis.license.embedded.server.core.history.accounting.health.LicenseHistoryAccountingHealth;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsage;
import com.vmware.cis.license.embedded.server.core.history.assetusage.AssetUsageHistoryManager;
import com.vmware.cis.license.embedded.server.core.management.SystemManager;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

/**
 * Concurrent extension of AssetUsageHistoryAccounterImpl
 * 
 * It makes sure that data is accounted for precisely evaluated point of time even in concurrent
 * environment. Therefore it obtains a read lock while collecting asset data. This ensures that
 * there won't be any assets modifying calls running concurrently with the snapshot. This is
 * critical, as otherwise we might end up storing a snapshot which does not represent any state
 * of the system in question.
 * @see AssetUsageHistoryAccounterImpl
 */
public class ConcurrentAssetUsageHistoryAccounterImpl extends AssetUsageHistoryAccounterImpl {
   
   private final Lock _readLock;
   
   public ConcurrentAssetUsageHistoryAccounterImpl(LicenseHistoryAccountingHealth health,
         SystemManager systemManager, AssetUsageHistoryManager assetUsageHistoryManager, ReadWriteLock readWriteLock) {
      super(health, systemManager, assetUsageHistoryManager);
      _readLock = readWriteLock.readLock();
   }

   @Override
   protected List<AssetUsage> getCurrentData() {
      
      _readLock.lock();
      try {
         return super.getCurrentData();
      } finally {
         _readLock.unlock();
      }
   }
}
