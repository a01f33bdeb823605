package com.vmware.cis.license.embedded.server.core.dlf.impl;

import com.vmware.cis.license.common.cache.Cache;
import com.vmware.cis.license.common.cache.impl.LruCacheImpl;
import com.vmware.cis.license.embedded.server.core.dlf.DlfProviderException;
import com.vmware.cis.license.embedded.server.core.dlf.DlfUtil;
import com.vmware.cis.license.embedded.server.core.dlf.DormantLicenseFactory;
import com.vmware.licensecheck.DormantLicense;

import java.util.LinkedList;
import java.util.List;

/**
 * Caches each DLF content on its own, not each array, so arrays that share contents reuse entries.
 */
public class CacheDormantLicenseFactoryImpl implements DormantLicenseFactory {

  /**
   * Shared instance that wraps the default, uncached factory.
   */
  public static final CacheDormantLicenseFactoryImpl INSTANCE = new CacheDormantLicenseFactoryImpl(
      new DormantLicenseFactoryImpl());

  /**
   * Holds results for at most 200 distinct contents.
   */
  private static final int CACHE_SIZE = 200;

  private final Cache<String, DormantLicensesBuildResult> _dataKeyToDormantLicensesBuildResultCache;
  private final DormantLicenseFactory _dormantLicenseFactory;

  public CacheDormantLicenseFactoryImpl(DormantLicenseFactory dormantLicenseFactory) {
    _dataKeyToDormantLicensesBuildResultCache = new LruCacheImpl<String, DormantLicensesBuildResult>(
        CACHE_SIZE);
    _dormantLicenseFactory = dormantLicenseFactory;
  }

  @Override
  public List<DormantLicense> buildDormantLicensesFromDlfContents(String[] dlfContents)
      throws DlfProviderException {
    // Contents are handled in array order. The first content that fails throws, and the licenses
    // gathered so far are dropped.
    List<DormantLicense> result = new LinkedList<DormantLicense>();
    // For each dlf content
    for (String dlfContent : dlfContents) {
      // Try to check if data is in the cache
      String cacheKey = buildCacheKey(dlfContent);
      DormantLicensesBuildResult buildResult;
      if (_dataKeyToDormantLicensesBuildResultCache.contains(cacheKey)) {
        buildResult = _dataKeyToDormantLicensesBuildResultCache.get(cacheKey);
      }
      // If not - build it and add to the cache
      else {
        buildResult = new DormantLicensesBuildResult();
        try {
          // A one-element array gives each content its own cache entry.
          buildResult.data = _dormantLicenseFactory
              .buildDormantLicensesFromDlfContents(new String[] { dlfContent });
        } catch (DlfProviderException e) {
          // Failures are cached too, so the same content rethrows the stored exception without
          // being parsed again.
          buildResult.error = e;
        }
        // Put the calculated data into the cache.
        _dataKeyToDormantLicensesBuildResultCache.put(cacheKey, buildResult);
      }

      // Null data means the build failed.
      if (buildResult.data == null) {
        throw buildResult.error;
      }
      result.addAll(buildResult.data);
    }

    return result;
  }

  @Override
  public List<DormantLicense> buildDormantLicensesFromDlfContentsSkipInvalidDlfs(
      String[] dlfContents) {
    List<DormantLicense> result = new LinkedList<DormantLicense>();
    // For each dlf content
    for (String dlfContent : dlfContents) {
      // Try to check if data is in the cache
      String cacheKey = buildCacheKey(dlfContent);
      DormantLicensesBuildResult buildResult;
      if (_dataKeyToDormantLicensesBuildResultCache.contains(cacheKey)) {
        buildResult = _dataKeyToDormantLicensesBuildResultCache.get(cacheKey);
      }
      // If not - build it and add to the cache
      else {
        buildResult = new DormantLicensesBuildResult();
        // No error is stored here; the delegate itself leaves out invalid contents.
        buildResult.data = _dormantLicenseFactory
            .buildDormantLicensesFromDlfContentsSkipInvalidDlfs(new String[] { dlfContent });

        // Put the calculated data into the cache.
        _dataKeyToDormantLicensesBuildResultCache.put(cacheKey, buildResult);
      }

      result.addAll(buildResult.data);
    }

    return result;
  }

  private static String buildCacheKey(String dlfContent) {
    // Trimming lets contents that differ only in leading or trailing whitespace share an entry.
    String trimmedContent = dlfContent.trim();
    String hash = "";
    try {
      hash = DlfUtil.getDlfHash(trimmedContent);
    } catch (Exception e) {
      // Throwable does not override hashCode, so this value differs for each failure. Content
      // whose hash fails will not match an earlier entry.
      hash = "" + e.hashCode();
    }
    // Could be two DLFs with the same hashCode but different hash.
    // So the hash and the hash code must be included in the cache key.
    return "_" + trimmedContent.hashCode() + "_" + hash;
  }

  private static class DormantLicensesBuildResult {
    List<DormantLicense> data;
    DlfProviderException error;
  }
}
