/*
 * Keeps an in-memory copy of the asset-to-hardware-ID map in front of another AssetsStorageDao.
 * Writes and removals go to the wrapped store first and update the map only after that call
 * returns, so a thrown exception leaves the map untouched. Every read goes through
 * getAllAssetEntityIdsToHardwareIds. Its first call loads the full map from the wrapped store, and
 * later reads never contact that store again.
 */
package com.vmware.cis.license.entitlement.management.licenseserver;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Write-through cache over another AssetsStorageDao; reads are served from a ConcurrentHashMap
 * once it has been loaded from the wrapped store.
 */
public class InMemoryAssetsStorageDao implements AssetsStorageDao {
  private final AssetsStorageDao wrappedAssetsStorageDao;
  private final Map<String, String> assetIdToHardwareIdCache;
  /**
   * Set after the first full load; volatile so that other threads see the change.
   */
  private volatile boolean cacheLoaded;

  public InMemoryAssetsStorageDao(AssetsStorageDao wrappedAssetsStorageDao) {
    this.wrappedAssetsStorageDao = wrappedAssetsStorageDao;
    this.assetIdToHardwareIdCache = new ConcurrentHashMap<>();
  }

  @Override
  public void setHardwareId(String assetId, String hardwareId) throws AssetsStorageDaoException {
    this.wrappedAssetsStorageDao.setHardwareId(assetId, hardwareId);

    this.assetIdToHardwareIdCache.put(assetId, hardwareId);
  }

  @Override
  public void updateHardwareId(String assetId, String hardwareId) throws AssetsStorageDaoException {
    this.wrappedAssetsStorageDao.updateHardwareId(assetId, hardwareId);

    this.assetIdToHardwareIdCache.put(assetId, hardwareId);
  }

  @Override
  public Map<String, String> getAllAssetEntityIdsToHardwareIds() throws AssetsStorageDaoException {
    // The wrapped store is read only until the cache has been loaded once.
    if (!cacheLoaded) {
      var allAssetIdsToHardwareIds = wrappedAssetsStorageDao.getAllAssetEntityIdsToHardwareIds();
      // putAll merges the loaded rows over entries already written by set or update calls made
      // before the first load.
      assetIdToHardwareIdCache.putAll(allAssetIdsToHardwareIds);
      cacheLoaded = true;
    }

    // A fresh HashMap copy is returned, so callers can change it without altering the cache.
    return new HashMap<>(assetIdToHardwareIdCache);
  }

  @Override
  public Optional<String> getHardwareId(String assetId) throws AssetsStorageDaoException {
    return Optional.ofNullable(this.getAllAssetEntityIdsToHardwareIds().get(assetId));
  }

  @Override
  public Optional<String> getAssetEntityIdToHardwareId(String hardwareId) throws AssetsStorageDaoException {
    // Scans the copied map linearly. If several assets map to the same hardware ID, which one
    // findFirst returns depends on the map's iteration order.
    return this.getAllAssetEntityIdsToHardwareIds()
        .entrySet()
        .stream()
        .filter(entry -> entry.getValue().equals(hardwareId))
        .map(Map.Entry::getKey)
        .findFirst();
  }

  @Override
  public void removeHardwareId(String assetId) throws AssetsStorageDaoException {
    this.wrappedAssetsStorageDao.removeHardwareId(assetId);
    assetIdToHardwareIdCache.remove(assetId);
  }

  @Override
  public void removeHardwareIds(Set<String> assetIds) throws AssetsStorageDaoException {
    this.wrappedAssetsStorageDao.removeHardwareIds(assetIds);
    assetIds.forEach(assetIdToHardwareIdCache::remove);
  }
}
