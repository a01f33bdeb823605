/*
 * Wraps another VcLduResolver and keeps its answers in two separate caches, one per lookup
 * direction, each created with CACHE_SIZE as its size. A lookup checks its own cache first and
 * asks the wrapped resolver only on a miss, then stores whatever comes back. The two directions
 * never fill each other, so resolving a vcId to an lduId leaves the reverse cache untouched.
 * invalidate() empties both caches together.
 */
package com.vmware.cis.license.server.common.vc.impl;

import com.vmware.cis.license.common.cache.Cache;
import com.vmware.cis.license.common.cache.impl.LruCacheImpl;
import com.vmware.cis.license.common.misc.InvalidationCallback;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.server.common.vc.VcLduResolver;

/**
 * Caches vcId/lduId mappings resolved by another resolver
 *
 */
public class CacheVcLduResolverImpl implements VcLduResolver,
      InvalidationCallback {
   private static final int CACHE_SIZE = 20;

   private final VcLduResolver _vcLduResolver;

   private final Cache<String, String> _vcIdToLduIdCache;
   private final Cache<String, String> _lduIdToVcIdCache;

   public CacheVcLduResolverImpl(VcLduResolver vcLduResolver) {
      _vcIdToLduIdCache = new LruCacheImpl<String, String>(
            CACHE_SIZE);
      _lduIdToVcIdCache = new LruCacheImpl<String, String>(
            CACHE_SIZE);

      _vcLduResolver = vcLduResolver;
   }

   public String getLduId(String vcId) {
      String lduId = _vcIdToLduIdCache.get(vcId);
      // A null or empty cached value counts as a miss, so a null or empty answer stored below is
      // requested from the wrapped resolver again on every call rather than served from the cache.
      if (Util.isNullOrEmpty(lduId)) {
         lduId = _vcLduResolver.getLduId(vcId);
         _vcIdToLduIdCache.put(vcId, lduId);
      }
      return lduId;
   }

   public String getVcId(String lduId) {
      String vcId = _lduIdToVcIdCache.get(lduId);
      if (Util.isNullOrEmpty(vcId)) {
         vcId = _vcLduResolver.getVcId(lduId);
         _lduIdToVcIdCache.put(lduId, vcId);
      }
      return vcId;
   }

   @Override
   public void invalidate() {
      _vcIdToLduIdCache.invalidate();
      _lduIdToVcIdCache.invalidate();
   }
}
