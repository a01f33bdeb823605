package com.vmware.cis.license.embedded.server.core.dlf.impl;

import com.vmware.cis.license.common.cache.Cache;
import com.vmware.cis.license.common.cache.impl.LruCacheImpl;
import com.vmware.cis.license.common.cache.impl.SimpleTimeBasedCacheImpl;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataDecoder;
import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataDecoderException;
import com.vmware.cis.license.embedded.server.core.dlf.DlfProvider;
import com.vmware.cis.license.embedded.server.core.dlf.DlfProviderEventListener;
import com.vmware.cis.license.embedded.server.core.misc.LicenseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An implementation of the {@link DlfLicenseDataDecoder} that at first time decodes given license
 * key and caches the result. Consecutive requests for given license key could be cached version of
 * the decoded key.
 */
public class CacheDlfLicenseDataDecoderImpl implements DlfLicenseDataDecoder,
      DlfProviderEventListener {

   /**
    * At most 10 providers keep a cache of decoded keys at once, and each provider's cache holds at
    * most 750 entries (next line).
    */
   private static final int MAX_PROVIDER_OBJS = 10;
   private static final int MAX_DECODED_SERIAL_KEYS_OBJS = 750;
   /**
    * Default expiry for a provider's cache. It is turned into milliseconds in the constructor: 600
    * s becomes 600000 ms.
    */
   private static final long DEFAULT_CACHE_REFRESH_INTERVAL_SECONDS = 600; // 10
   // minutes
   private static final Log _log = LogFactory
         .getLog(CacheDlfLicenseDataDecoderImpl.class);
   /**
    * Does the real decoding, on a cache miss and for every call with a provider that is not
    * cached.
    */
   private final DlfLicenseDataDecoder _dlfLicenseDataDecoder;
   /*
    * A cache of decoded license keys.
    */
   // Time-Based cache is used to that we don't buffer the content of
   // the dormant licenses
   private final Cache<DlfProvider, Cache<String, List<DlfLicenseData>>> _dlfProviderToLicenseDataCache;

   /**
    * CacheDlfLicenseDataDecoderImpl constructor.
    *
    * @param dlfLicenseDataDecoder
    *           a delegate responsible with once per cache expiration a license
    *           key decoding
    */
   public CacheDlfLicenseDataDecoderImpl(
         DlfLicenseDataDecoder dlfLicenseDataDecoder) {
      this(dlfLicenseDataDecoder, DEFAULT_CACHE_REFRESH_INTERVAL_SECONDS);
   }

   /**
    * CacheDlfLicenseDataDecoderImpl constructor.
    *
    * @param dlfLicenseDataDecoder
    *           a delegate responsible with once per cache expiration a license
    *           key decoding
    * @param cacheDuration
    *           a duration in seconds after which a cache containing decoded
    *           keys will be flushed
    */
   public CacheDlfLicenseDataDecoderImpl(
         DlfLicenseDataDecoder dlfLicenseDataDecoder, long cacheDuration) {
      _dlfLicenseDataDecoder = dlfLicenseDataDecoder;
      // The outer cache is time-based and keyed by provider. Each value is an LRU cache of decoded
      // keys, created on first use. The duration is given in seconds and multiplied by 1000, so
      // 600 gives 600000.
      _dlfProviderToLicenseDataCache = new SimpleTimeBasedCacheImpl<DlfProvider, Cache<String, List<DlfLicenseData>>>(
            cacheDuration * 1000, MAX_PROVIDER_OBJS);
   }

   /*
    * (non-Javadoc)
    *
    * @see
    * com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataDecoder#
    * decodeLicense(java.lang.String,
    * com.vmware.cis.license.embedded.server.core.dlf.DlfProvider)
    */
   public List<DlfLicenseData> decodeLicense(String serialKey,
         DlfProvider dlfProvider) throws DlfLicenseDataDecoderException {
      // The key is formatted here because the list overload stores its results under formatted
      // keys. The lookup below must use the same form.
      serialKey = DlfLicenseDataDecoderImpl.validateAndFormatLicenseKey(serialKey);
      List<String> serialKeys = new ArrayList<String>();
      serialKeys.add(serialKey);
      Map<String, List<DlfLicenseData>> result = decodeLicense(
            serialKeys, dlfProvider);
      return result.get(serialKey);
   }

   /*
    * (non-Javadoc)
    *
    * @see
    * com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataDecoder#
    * decodeLicense(java.util.List<String>,
    * com.vmware.cis.license.embedded.server.core.dlf.DlfProvider)
    */
   public Map<String, List<DlfLicenseData>> decodeLicense(
         List<String> serialKeys, DlfProvider dlfProvider)
         throws DlfLicenseDataDecoderException {
      // A null or empty list is rejected before the provider check, so both paths below always get
      // at least one key.
      if (Util.isNullOrEmpty(serialKeys)) {
         throw new DlfLicenseDataDecoderException(
               DlfLicenseDataDecoderException.ReasonType.INVALID_LICENSE_KEY,
               "Expect non-empty serial keys list.");
      }

      // Direct-content and composite providers skip caching entirely, so every call reaches the
      // delegate. The check uses instanceof, so subclasses of these two are also not cached.
      if (isNonCachableProvider(dlfProvider)) { 
         Map<String, List<DlfLicenseData>> result = _dlfLicenseDataDecoder
               .decodeLicense(serialKeys, dlfProvider);
         return result;
      } else {
         // Otherwise - check and optionally fill the cache
         Cache<String, List<DlfLicenseData>> serialKeyToLicenseDataCache = getOrCreateSerialKeyToLicenseDataCache(dlfProvider);

         Map<String, List<DlfLicenseData>> result = decodeLicenseFromCache(
               serialKeys, dlfProvider, serialKeyToLicenseDataCache);
         return result;
      }
   }

   /*
    * (non-Javadoc)
    *
    * @see
    * com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseDataDecoder#
    * decodeLicense(java.lang.String, java.lang.String, java.lang.String,
    * java.lang.String,
    * com.vmware.cis.license.embedded.server.core.dlf.DlfProvider)
    */
   public DlfLicenseData decodeLicense(String serialKey, String productName,
         String productVersion, String fileVersion, DlfProvider dlfProvider)
         throws DlfLicenseDataDecoderException {
      // Formatting before the cache key is built lets equal keys written in different forms share
      // one entry.
      serialKey = DlfLicenseDataDecoderImpl.validateAndFormatLicenseKey(serialKey);
      // If it is a dlf content - just call the delegate
      if (isNonCachableProvider(dlfProvider)) {
         DlfLicenseData result = _dlfLicenseDataDecoder.decodeLicense(
               serialKey, productName, productVersion, fileVersion, dlfProvider);
         return result;
      } else {
         // Otherwise - check and optionally fill the cache
         Cache<String, List<DlfLicenseData>> serialKeyToLicenseDataCache = getOrCreateSerialKeyToLicenseDataCache(dlfProvider);

         DlfLicenseData result = decodeLicenseFromCache(serialKey,
               productName, productVersion, fileVersion, dlfProvider,
               serialKeyToLicenseDataCache);

         return result;
      }
   }

   /**
    * Handles notifications from the dlf providers
    */
   @Override
   public void handleEvent(DlfProvider dlfPovider, EventType event) {
      // Only changes to dormant license files clear the cache. Every other event is ignored.
      if (event == EventType.DORMANT_LICENSE_FILES_CHANGED) {
         handleDormantLicenseFilesChanged(dlfPovider);
      }
   }
   

   private boolean isNonCachableProvider(DlfProvider dlfProvider) {
      if (dlfProvider instanceof DirectContentDlfProviderImpl
            || dlfProvider instanceof CompositeDlfProviderImpl) {
         return true;
      }
      return false;
   }

   private Cache<String, List<DlfLicenseData>> getOrCreateSerialKeyToLicenseDataCache(
         DlfProvider dlfProvider) {
      // contains, get and put run under one lock. Without it, two threads could each create an LRU
      // cache for the same provider, and one cache would be overwritten with its entries lost.
      synchronized (_dlfProviderToLicenseDataCache) {
         Cache<String, List<DlfLicenseData>> serialKeyToLicenseDataCache;
         if (_dlfProviderToLicenseDataCache.contains(dlfProvider)) {
            serialKeyToLicenseDataCache = _dlfProviderToLicenseDataCache
                  .get(dlfProvider);
         } else {
            serialKeyToLicenseDataCache = new LruCacheImpl<String, List<DlfLicenseData>>(
                  MAX_DECODED_SERIAL_KEYS_OBJS);
            _dlfProviderToLicenseDataCache.put(dlfProvider,
                  serialKeyToLicenseDataCache);
         }
         return serialKeyToLicenseDataCache;
      }
   }

   private Map<String, List<DlfLicenseData>> decodeLicenseFromCache(
         List<String> serialKeys,
         DlfProvider dlfProvider,
         Cache<String, List<DlfLicenseData>> serialKeyToLicenseDataCache)
         throws DlfLicenseDataDecoderException {
      // Every key is validated and formatted before any lookup or decode.
      List<String> formatedKeys = new ArrayList<String>();
      for (String serialKey : serialKeys) {
         formatedKeys.add(DlfLicenseDataDecoderImpl.validateAndFormatLicenseKey(serialKey));
      }
      // Keys that format to the same value collapse into a single entry in the returned map.
      Map<String, List<DlfLicenseData>> serialKeyToDlfLicensesData = new HashMap<String, List<DlfLicenseData>>();
      for (String serialKey : formatedKeys) {
         // Try to get the decoded license data from the cache.
         String cacheKey = buildCacheKey(serialKey, "", "", "");
         // Debug logs use a masked copy so the full license key is never written out.
         String loggableCacheKey = buildLoggableCacheKey(serialKey, "", "", "");
         List<DlfLicenseData> dlfLicensesData;
         if (serialKeyToLicenseDataCache.contains(cacheKey)) {
            dlfLicensesData = serialKeyToLicenseDataCache.get(cacheKey);
            if (_log.isDebugEnabled()) {
               _log.debug("Cache hit for dlf key: " + loggableCacheKey);
            }
         } else {
            // if license data can not be found in the cache decoded it using
            // the delegate and
            // add it to the cache
            dlfLicensesData =_dlfLicenseDataDecoder.decodeLicense(serialKey, dlfProvider);
            // Add the result to the cache
            serialKeyToLicenseDataCache.put(cacheKey, dlfLicensesData);
           if (_log.isDebugEnabled()) {
               _log.debug("Cache miss for dlf key: " + loggableCacheKey);
            }
         }
         // The result is keyed by the formatted key, not by the string the caller passed.
         serialKeyToDlfLicensesData.put(serialKey, dlfLicensesData);
      }
      return serialKeyToDlfLicensesData;
   }

   private DlfLicenseData decodeLicenseFromCache(String serialKey,
         String productName, String productVersion, String fileVersion,
         DlfProvider dlfProvider,
         Cache<String, List<DlfLicenseData>> serialKeyToLicenseDataCache)
         throws DlfLicenseDataDecoderException {
      // Try to get the decoded license data from the cache.
      String cacheKey = buildCacheKey(serialKey, productName, productVersion,
            fileVersion);
      // Masked for the same reason as in the list overload.
      String loggableCacheKey = buildLoggableCacheKey(serialKey, productName,
            productVersion, fileVersion);
      List<DlfLicenseData> result;
      if (serialKeyToLicenseDataCache.contains(cacheKey)) {
         result = serialKeyToLicenseDataCache.get(cacheKey);
         if (_log.isDebugEnabled()) {
            _log.debug("Cache hit for dlf key: " + loggableCacheKey);
         }
      } else {
         // if license data can not be found in the cache decoded it using
         // the delegate and
         // add it to the cache
         DlfLicenseData dlfLicenseData = _dlfLicenseDataDecoder.decodeLicense(serialKey, productName,
               productVersion, fileVersion, dlfProvider);
         // The single result is wrapped in a one-element list so both overloads can share one
         // value type in the cache.
         result = new ArrayList<DlfLicenseData>();
         result.add(dlfLicenseData);

         // Add the result to the cache
         serialKeyToLicenseDataCache.put(cacheKey, result);
         if (_log.isDebugEnabled()) {
            _log.debug("Cache miss for dlf key: " + loggableCacheKey);
         }
      }
      // An empty cached list returns null instead of throwing.
      DlfLicenseData data = null;
      if (result.size() > 0) {
         data = result.get(0);
      }
      return data;
   }

   private String buildCacheKey(String serialKey, String productName,
         String productVersion, String fileVersion) {
      // Null fields count as empty, so null and "" give the same cache key.
      return serialKey + Util.emptyForNull(productName)
            + Util.emptyForNull(productVersion)
            + Util.emptyForNull(fileVersion);
   }

   private String buildLoggableCacheKey(String serialKey, String productName,
         String productVersion, String fileVersion) {
      return LicenseUtil.maskLicenseKey(serialKey)
            + Util.emptyForNull(productName)
            + Util.emptyForNull(productVersion)
            + Util.emptyForNull(fileVersion);
   }

   private void handleDormantLicenseFilesChanged(DlfProvider dlfPovider) {
      // The whole outer cache is cleared, whichever provider sent the event. Every provider
      // decodes again on its next request.
      synchronized (_dlfProviderToLicenseDataCache) {
         // Instead of invalidating the part of the cache which represents the
         // DlfPovider the complete cache is invalidated.
         _dlfProviderToLicenseDataCache.invalidate();
      }
   }
}
