/*
 * Puts two caches in front of another provider, one keyed by service id and one keyed by service
 * type plus location, and sends each miss on to that provider. A found result is stored before it
 * is returned. A null result is never stored, so a service that is not registered is queried again
 * on every call. The full listing across sites is passed through without caching. invalidate
 * empties both caches, after which the next call for each key goes to the wrapped provider again.
 */
package com.vmware.cis.license.server.common.lookup.impl;

import com.vmware.cis.license.common.cache.Cache;
import com.vmware.cis.license.common.cache.impl.LruCacheImpl;
import com.vmware.cis.license.server.common.lookup.LookupServiceInfoProvider;
import com.vmware.cis.license.server.common.provider.ClientStubProviderException;
import com.vmware.vim.binding.lookup.ServiceRegistration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wrapper around {@link LookupServiceInfoProvider} that caches responses
 * corresponding to service queries and their responses.
 */
public class CacheLookupServiceInfoProviderImpl implements LookupServiceInfoProvider {

   private static final Log _log = LogFactory.getLog(CacheLookupServiceInfoProviderImpl.class);
   private final Cache<String, ServiceRegistration.Info> _serviceIdToServiceInfoCache;
   /**
    * Holds both the local-group results and the per-node results; the suffix after "@" in the key
    * keeps them apart.
    */
   private final Cache<String, ServiceRegistration.Info> _serviceTypeAndNodeToServiceInfoCache;
   private final LookupServiceInfoProvider _lookupServiceInfoProvider;

   public CacheLookupServiceInfoProviderImpl(LookupServiceInfoProvider lookupServiceInfoProvider) {
      _serviceIdToServiceInfoCache = new LruCacheImpl<>(20);
      _serviceTypeAndNodeToServiceInfoCache = new LruCacheImpl<>(20);
      _lookupServiceInfoProvider = lookupServiceInfoProvider;
   }

   @Override
   public ServiceRegistration.Info lookupServiceByTypeInLocalGroup(
         ServiceRegistration.ServiceType serviceType) throws ClientStubProviderException {
      String serviceTypeAsString = getServiceTypeAsString(serviceType);
      // For a service type with product "p" and type "t", the key becomes "p:t@local".
      String cacheKey = serviceTypeAsString + "@local";
      ServiceRegistration.Info serviceInfo = _serviceTypeAndNodeToServiceInfoCache.get(cacheKey);
      if (serviceInfo != null) {
         if (_log.isDebugEnabled()) {
            _log.debug("Cache hit for local service type: " + serviceTypeAsString);
         }
      } else {
         if (_log.isDebugEnabled()) {
            _log.debug("Cache miss for local service type: " + serviceTypeAsString);
         }
         serviceInfo = _lookupServiceInfoProvider.lookupServiceByTypeInLocalGroup(serviceType);
         if (serviceInfo != null) {
            // Only non-null results are stored, so a later registration of a missing service is
            // seen on the next call.
            _serviceTypeAndNodeToServiceInfoCache.put(cacheKey, serviceInfo);
         }
      }
      return serviceInfo;
   }

   @Override
   public ServiceRegistration.Info lookupServiceByTypeInNodeId(
         ServiceRegistration.ServiceType serviceType, String nodeId)
         throws ClientStubProviderException {
      String serviceTypeAsString = getServiceTypeAsString(serviceType);
      // For product "p", type "t" and node "n1", the key is "p:t@n1"; the same type on another
      // node gets its own entry.
      String cacheKey = serviceTypeAsString + "@" + nodeId;
      ServiceRegistration.Info serviceInfo = _serviceTypeAndNodeToServiceInfoCache.get(cacheKey);
      if (serviceInfo != null) {
         if (_log.isDebugEnabled()) {
            _log.debug("Cache hit for service type: " + serviceTypeAsString + " in node: " 
                  + nodeId);
         }
      } else {
         if (_log.isDebugEnabled()) {
            _log.debug("Cache miss for service type: " + serviceTypeAsString + 
                  " in node: " + nodeId);
         }
         serviceInfo = _lookupServiceInfoProvider.lookupServiceByTypeInNodeId(serviceType, nodeId);
         if (serviceInfo != null) {
            _serviceTypeAndNodeToServiceInfoCache.put(cacheKey, serviceInfo);
         }
      }
      return serviceInfo;
   }
   
   @Override
   public ServiceRegistration.Info[] lookupAllServicesInAllSites() throws ClientStubProviderException {
      // Each call here reaches the wrapped provider, because the result depends on every
      // registration and there is no single key to cache it under.
      return _lookupServiceInfoProvider.lookupAllServicesInAllSites();
   }

   @Override
   public ServiceRegistration.Info lookupServiceById(String serviceId)
         throws ClientStubProviderException {
      // The key is the raw service id, so this cache never overlaps with the type-based cache.
      ServiceRegistration.Info serviceInfo = _serviceIdToServiceInfoCache.get(serviceId);
      if (serviceInfo != null) {
         if (_log.isDebugEnabled()) {
            _log.debug("Cache hit for service id: " + serviceId);
         }
      } else {
         if (_log.isDebugEnabled()) {
            _log.debug("Cache miss for service id: " + serviceId);
         }
         serviceInfo = _lookupServiceInfoProvider.lookupServiceById(serviceId);
         if (serviceInfo != null) {
            _serviceIdToServiceInfoCache.put(serviceId, serviceInfo);
         }
      }
      return serviceInfo;
   }

   @Override
   public void invalidate() {
      _serviceIdToServiceInfoCache.invalidate();
      // Both caches are cleared so that neither id lookups nor type lookups keep returning
      // registrations that may have changed.
      _serviceTypeAndNodeToServiceInfoCache.invalidate();
   }

   /**
    * Joins product and type with a colon to form the key prefix; serviceType must not be null
    * because both getters are called on it.
    */
   private String getServiceTypeAsString(ServiceRegistration.ServiceType serviceType) {
      return serviceType.getProduct() + ":" + serviceType.getType();
   }
}
