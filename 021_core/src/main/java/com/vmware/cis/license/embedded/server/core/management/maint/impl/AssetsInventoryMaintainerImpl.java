/*
 * Removes assets whose scope ids are no longer part of the current topology. Cleanup reads the
 * scope ids of stored assets through the system manager and the live scope ids through the
 * topology collector. It then takes the stored ids missing from the live set and unregisters every
 * asset under them in a single call. It stops early when storage has no scoped assets or nothing
 * has gone missing. Storage reads and deletes sit in protected methods, so a subclass can wrap
 * them, for example with locking.
 */
package com.vmware.cis.license.embedded.server.core.management.maint.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.management.SystemManager;
import com.vmware.cis.license.embedded.server.core.management.exception.ManagementException;
import com.vmware.cis.license.embedded.server.core.management.maint.AssetsInventoryMaintainer;
import com.vmware.cis.license.embedded.server.core.management.maint.TopologyScopeCollector;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of the interface {@link AssetsInventoryMaintainer}.
 */
public class AssetsInventoryMaintainerImpl implements AssetsInventoryMaintainer {

   Log _log = LogFactory.getLog(AssetsInventoryMaintainerImpl.class);

   private final TopologyScopeCollector _scopeCollector;
   private final SystemManager _systemManager;

   public AssetsInventoryMaintainerImpl(TopologyScopeCollector scopeCollector,
                                        SystemManager systemManager) {
      this._scopeCollector = scopeCollector;
      this._systemManager = systemManager;
   }

   @Override
   public void cleanupAssetsInventory() throws Exception {

      // Storage is read first, so the topology collector is never queried when no scoped assets
      // exist.
      Set<String> knownScopeIds = getScopeIdsFromStorage();
      if(Util.isNullOrEmpty(knownScopeIds)) {
         if (_log.isDebugEnabled()) {
            _log.debug("There are no scoped assets registered in the inventory");
         }
         return;
      }

      Set<String> currentScopeIds = _scopeCollector.getCurrentTopologyScopeIds();
      // Example: stored {a, b, c} and current {b, d} give deleted {a, c}; an id found only in the
      // topology, such as d, is ignored.
      Set<String> deletedScopeIds = findDeletedIds(currentScopeIds, knownScopeIds);

      if (Util.isNullOrEmpty(deletedScopeIds)) {
         if (_log.isDebugEnabled()) {
            _log.debug("There are no assets registered with scopes that are no longer in " +
                       "the topology");
         }
         return;
      }

      deleteAssetsByScopeId(deletedScopeIds);
   }

   /**
    * Retrieves all the scope ids presents in the system.
    * @return set of scope ids.
    * @throws {@link ManagementException} thrown when failed to query the scope ids.
    */
   protected Set<String> getScopeIdsFromStorage() throws ManagementException {
      if (_log.isDebugEnabled()) {
         _log.debug("About to query storage for assets' scope Ids");
      }
      String[] assetScopeIds = _systemManager.queryAssetScopeIds();
      // Building a set collapses duplicate ids, so ["s1", "s1"] becomes {s1}.
      Set<String> assetScopeIdsSet = new HashSet<String>(Arrays.asList(assetScopeIds));

      if (_log.isDebugEnabled()) {
         _log.debug("Successfully retrieved assets' scope Ids from storage: " +
                    Arrays.asList(assetScopeIds));
      }
      return assetScopeIdsSet;
   }

   /**
    * Deletes assets based on their scope ids.
    * @param scopeIds - given scope Ids.
    * @throws {@link ManagementException} - thrown when failed to unregister assets.
    */
   protected void deleteAssetsByScopeId(Set<String> scopeIds)
                                                throws ManagementException {
      // Null or empty input returns before any logging or storage call, so unregister never
      // receives an empty array.
      if (Util.isNullOrEmpty(scopeIds)) {
         return;
      }
      if (_log.isDebugEnabled()) {
         _log.debug("About to unregister assets with scope Ids: " + scopeIds);
      }
      // All scope ids go to storage in one batch call rather than one call per id.
      _systemManager.unregisterAssetsByScopeIds(scopeIds.toArray(new String[]{}));
      if (_log.isDebugEnabled()) {
         _log.debug("Successfully unregistered assets with scope Ids: " + scopeIds);
      }
   }

   /**
    * Finds the difference between two sets.
    * @return set difference.
    */
   private static Set<String> findDeletedIds(Set<String> currentIds, Set<String> knownIds) {
      assert (currentIds != null && knownIds != null);
      // The stored ids are copied so that removeAll does not change the caller's set; the assert
      // is checked only when assertions are enabled.
      Set<String> deletedIds = new HashSet<String>(knownIds);
      deletedIds.removeAll(currentIds);
      return deletedIds;
   }
}
