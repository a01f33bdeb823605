package com.vmware.cis.license.embedded.server.core.management.dao.dlf.impl;

import com.vmware.cis.license.common.cache.Cache;
import com.vmware.cis.license.common.cache.impl.SimpleTimeBasedCacheImpl;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.dlf.DlfProviderException;
import com.vmware.cis.license.embedded.server.core.dlf.DlfUtil;
import com.vmware.cis.license.embedded.server.core.management.dao.dlf.StorageDlfProvider;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.StorageEventListener;
import com.vmware.licensecheck.DormantLicense;

import java.util.List;

/**
 * Class {@code CacheStorageDlfProviderWrapperImpl} is a wrapper implementation for
 * {@link StorageDlfProvider}. This version employs
 * caching capabilities to avoid retrieving dlf details from storage every time.
 */
public class CacheStorageDlfProviderWrapperImpl implements StorageDlfProvider {

   /**
    * Ten minutes; the constructor turns it into 600000 milliseconds.
    */
   private static final long DEFAULT_CACHE_REFRESH_INTERVAL_SECONDS = 600;
   /**
    * The full unfiltered DLF list sits under this single key, so one entry serves every product
    * and version query.
    */
   private static final String CACHE_KEY = "dlfs";

   private final StorageDlfProvider _storageDlfProvider;
   private final Cache<String, List<DormantLicense>> _dummyIdToDormantLicenseCache;

   /**
    * Constructor.
    *
    * @param storageDlfProvider wrapped dlfProvider instance
    */
   public CacheStorageDlfProviderWrapperImpl(StorageDlfProvider storageDlfProvider) {
      this(storageDlfProvider, DEFAULT_CACHE_REFRESH_INTERVAL_SECONDS);
   }

   /**
    * Constructor.
    *
    * @param storageDlfProvider wrapped dlfProvider instance
    * @param cacheRefreshIntervalInSeconds the interval after which the cache
    * should refresh
    */
   public CacheStorageDlfProviderWrapperImpl(StorageDlfProvider storageDlfProvider,
                                          long cacheRefreshIntervalInSeconds) {
      _storageDlfProvider = storageDlfProvider;

      // The multiply is done in long, e.g. 600 becomes 600000.
      long miliCacheRefreshInterval = cacheRefreshIntervalInSeconds * 1000L; // convert to miliseconds
      _dummyIdToDormantLicenseCache =
            new SimpleTimeBasedCacheImpl(miliCacheRefreshInterval, 1);
   }

   @Override
   public List<DormantLicense> getDlfs() throws DlfProviderException {
      return getDlfs(null, null, null);
   }

   @Override
   public List<DormantLicense> getDlfs(String productName, String productVersion, String fileVersion)
         throws DlfProviderException {

      // Treat empty product name, product version or file version as null.
      productName = Util.nullForEmpty(productName);
      productVersion = Util.nullForEmpty(productVersion);
      fileVersion = Util.nullForEmpty(fileVersion);

      // Read from cache
      List<DormantLicense> dlfs =
            _dummyIdToDormantLicenseCache.get(CACHE_KEY);

      // If cache is empty, prime it from the storage
      if (dlfs == null) {
         // A cache miss (expired or invalidated) reloads the complete list through the no-argument
         // call.
         dlfs = _storageDlfProvider.getDlfs();
         // Cached before the wrapped provider is notified, so a getDlfs call on this wrapper
         // during the notification finds the list in the cache. The event goes straight to the
         // wrapped provider, not to this.handleEvent, so this reload never invalidates its own
         // cache.
         _dummyIdToDormantLicenseCache.put(CACHE_KEY, dlfs);

         // Notify the wrapped provider that the license descriptions were reloaded
         _storageDlfProvider.handleEvent(StorageEventListener.EventType.LICENSE_DESCRIPTIONS_CHANGED);
      }

      // Filtering runs on every call, after the cache read, so the cached entry stays usable for
      // any filter.
      dlfs = DlfUtil.filterDlfs(dlfs, productName, productVersion, fileVersion);

      return dlfs;
   }

   @Override
   public void refresh() {
      // Invalidate the cache to force it to be refreshed from storage on the next getDlfs call
      _dummyIdToDormantLicenseCache.invalidate();

      // The wrapped provider is refreshed as well, so both layers reload.
      _storageDlfProvider.refresh();
   }

   @Override
   public void handleEvent(StorageEventListener.EventType event) {
      // Invalidate the cache when the license descriptions in storage change
      if (event == StorageEventListener.EventType.LICENSE_DESCRIPTIONS_CHANGED) {
         // Other event types leave the cache intact.
         _dummyIdToDormantLicenseCache.invalidate();
      }

      // Every event is forwarded, so the wrapped provider's own listeners are still notified.
      _storageDlfProvider.handleEvent(event);
   }

}
