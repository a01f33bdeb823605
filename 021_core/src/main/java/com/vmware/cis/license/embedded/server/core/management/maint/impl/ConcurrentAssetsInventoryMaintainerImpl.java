package com.vmware.cis.license.embedded.server.core.management.maint.impl;

import com.vmware.cis.license.embedded.server.core.management.SystemManager;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.cis.license.embedded.server.core.management.maint.TopologyScopeCollector;

import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;

/**
 * Implementation of {@link AssetsInventoryMaintainer} where reading scope ids from storage
 * is guarded by a read lock and unregistering assets is guarded by a write lock,
 * both taken from a given {@link ReadWriteLock}.
 */
public class ConcurrentAssetsInventoryMaintainerImpl extends AssetsInventoryMaintainerImpl {

   private final Lock _readLock;
   private final Lock _writeLock;

   /**
    * Both locks come from the same ReadWriteLock. Other holders of that lock therefore coordinate
    * with these reads and deletes.
    */
   public ConcurrentAssetsInventoryMaintainerImpl(
                                         TopologyScopeCollector scopeCollector,
                                         SystemManager systemManager,
                                         ReadWriteLock lock) {
      super(scopeCollector, systemManager);
      // Scope-id reads may overlap each other, but a delete excludes all readers and writers.
      this._readLock = lock.readLock();
      this._writeLock = lock.writeLock();
   }

   @Override
   protected Set<String> getScopeIdsFromStorage() throws ManagementException {
      // Locked before the try, so the finally block unlocks only a lock that was actually taken.
      _readLock.lock();
      try {
         return super.getScopeIdsFromStorage();
      } finally {
         _readLock.unlock();
      }

   }

   @Override
   protected void deleteAssetsByScopeId(Set<String> scopeIds) throws ManagementException {
      // The write lock is taken even for an empty set, although the parent returns early without a
      // storage call.
      _writeLock.lock();
      try {
         super.deleteAssetsByScopeId(scopeIds);
      } finally {
         _writeLock.unlock();
      }
   }

}
