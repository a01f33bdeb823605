/*
 * Wraps a DlfLicenseDataFactory delegate and remembers the outcome of each build in an LRU cache
 * holding up to 1000 entries. The outcome is either the built data or the decoder exception.
 * Entries are keyed by serial key, the dormant license's data hash and an optional failover file
 * version. A repeated call with the same key returns the stored data, or rethrows the stored
 * exception, without calling the delegate again.
 */
package com.vmware.cis.license.embedded.server.core.dlf.impl;

import com.vmware.cis.license.common.cache.Cache;
import com.vmware.cis.license.common.cache.impl.LruCacheImpl;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataDecoderException;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataFactory;
import com.vmware.licensecheck.DormantLicense;

public class CacheDlfLicenseDataFactoryImpl implements DlfLicenseDataFactory {
   
   private static final int CACHE_SIZE = 1000;
   
   private final Cache<String, DlfLicenseDataBuildResult> _dataKeyToDlfLicenseDataBuildResultCache;
   private final DlfLicenseDataFactory _dlfLicenseDataFactory;
   
   public CacheDlfLicenseDataFactoryImpl(DlfLicenseDataFactory dlfLicenseDataFactory) {
      _dataKeyToDlfLicenseDataBuildResultCache = new LruCacheImpl<String, DlfLicenseDataBuildResult>(
            CACHE_SIZE);
      _dlfLicenseDataFactory = dlfLicenseDataFactory;
   }

   @Override
   public DlfLicenseData buildDlfLicenseData(String serialKey, DormantLicense dormantLicense, String failOverFileVersion)
         throws DlfLicenseDataDecoderException {
      // Try to obtain the result from the cache
      String cacheKey = getCacheKey(serialKey, dormantLicense, failOverFileVersion);
      // A null from the cache is treated as a miss, so the delegate runs and its outcome is stored
      // under cacheKey.
      DlfLicenseDataBuildResult result = _dataKeyToDlfLicenseDataBuildResultCache.get(cacheKey);
      if (result == null) {
         result = new DlfLicenseDataBuildResult();
         try {
            result.data = _dlfLicenseDataFactory.buildDlfLicenseData(serialKey, dormantLicense, failOverFileVersion); 
         } catch (DlfLicenseDataDecoderException e) {
            // The failure is cached as well, so a bad key and license pair is not rebuilt on every
            // call until LRU eviction drops it.
            result.error = e;
         }
         // Put the calculated data into the cache.
         _dataKeyToDlfLicenseDataBuildResultCache.put(cacheKey, result);
      }

      if (result.data != null) {
         // If there is a data return it
         return result.data;
      } else {
         // If an error has occurred throw it
         throw result.error;
      }
   }

   private static String getCacheKey(String serialKey, DormantLicense dormantLicense,
         String failOverFileVersion) {
      // For example, serial key "ABC" with data hash "h1" gives "ABC_h1", and failover version
      // "2.0" extends it to "ABC_h1_2.0".
      String cacheKey = serialKey + "_" + dormantLicense.getDataHash();
      // A null or empty failover version adds no suffix, so both cases share one cache entry.
      if (!Util.isNullOrEmpty(failOverFileVersion)) {
         cacheKey = cacheKey + "_" + failOverFileVersion; 
      }
      return cacheKey;
   }
   
   /**
    * Holds one delegate outcome: data on success, or error when the delegate threw.
    */
   private static class DlfLicenseDataBuildResult {
      public DlfLicenseData data;
      public DlfLicenseDataDecoderException error;
   }
}
