/*
 * Wraps another VcLduResolver and keeps its answers in two caches, one for each lookup direction,
 * so repeated conversions can skip the wrapped resolver. Each lookup reads its own cache first.
 * When the cached value is one that Util.isNullOrEmpty rejects, it asks the wrapped resolver and
 * stores that reply. invalidate clears both caches together.
 */
package com.vmware.cis.license.vpx.server.core.oldmanagement.vc.impl;

import com.vmware.cis.license.common.cache.Cache;
import com.vmware.cis.license.common.cache.impl.LruCacheImpl;
import com.vmware.cis.license.common.misc.InvalidationCallback;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.vpx.server.core.oldmanagement.vc.VcLduResolver;

/**
 * Caches the previous resolves between vcId and lduId.
 */
public class CacheVcLduResolverImpl implements VcLduResolver, InvalidationCallback {

   private static final int CACHE_SIZE = 20;

   final private VcLduResolver _vcLduResolver;

   final private Cache<String, String> _vcIdToLduIdCache = new LruCacheImpl<String, String>(CACHE_SIZE);
   /**
    * Only getVcId fills this cache, and getLduId never writes the reverse mapping here, so each
    * direction fills up independently.
    */
   final private Cache<String, String> _lduIdToVcIdCache = new LruCacheImpl<String, String>(CACHE_SIZE);

   public CacheVcLduResolverImpl(final VcLduResolver vcLduResolver) {
      _vcLduResolver = vcLduResolver;
   }

   @Override
   public String getLduId(final String vcId) {

      String lduId = _vcIdToLduIdCache.get(vcId);
      if (Util.isNullOrEmpty(lduId)) {
         lduId = _vcLduResolver.getLduId(vcId);
         _vcIdToLduIdCache.put(vcId, lduId);
      }

      return lduId;
   }

   @Override
   public String getVcId(final String lduId) {
      String vcId = _lduIdToVcIdCache.get(lduId);
      if (Util.isNullOrEmpty(vcId)) {
         vcId = _vcLduResolver.getVcId(lduId);
         _lduIdToVcIdCache.put(lduId, vcId);
      }

      return vcId;
   }

   public void invalidate() {
      _vcIdToLduIdCache.invalidate();
      _lduIdToVcIdCache.invalidate();
   }
}
