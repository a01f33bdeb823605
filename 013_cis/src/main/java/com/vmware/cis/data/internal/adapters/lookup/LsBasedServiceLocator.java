/*
 * Implements ServiceLocator by querying a Lookup Service ServiceRegistration stub, which it
 * fetches from the Provider on every call. findServiceEndpoints builds a lookup Filter from the
 * node id filter, the optional service type and endpoint type, and the all-domains flag. It then
 * lists matching registrations and checks each result again against the requested values. Matching
 * endpoints are grouped under a "product:type" id and flattened into an unmodifiable list of
 * ServiceEndpointInfo. Each entry carries a trust store (the shared one, or one built from the
 * endpoint's certificates), node and service ids, an evdatix version class for vCenter services
 * only, and an SSO domain read from the service attributes.
 */
package com.vmware.cis.data.internal.adapters.lookup;

import com.vmware.cis.data.internal.adapters.federation.ServiceEndpointDiscovery;
import com.vmware.cis.data.internal.adapters.vmomi.impl.VmomiVersionMapper;
import com.vmware.cis.data.internal.provider.SsoDomain;
import com.vmware.vim.binding.lookup.ServiceRegistration;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Provider;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements service discovery based on Lookup Service.
 */
public final class LsBasedServiceLocator implements ServiceLocator {

   private static final Logger logger = LoggerFactory.getLogger(LsBasedServiceLocator.class);

   /**
    * Keys of the service attributes that extractSsoDomain reads.
    */
   private static final String LS_SERVICE_ATTR__DOMAIN_ID = "domainId";
   private static final String LS_SERVICE_ATTR__DOMAIN_NAME = "domainName";
   private static final String LS_SERVICE_ATTR__DOMAIN_TYPE = "domainType";

   /**
    * Consulted on every findServiceEndpoints call; a null stub from it becomes an
    * IllegalStateException.
    */
   private final Provider<ServiceRegistration> _lookupServiceFactory;
   private final KeyStore _systemWideTrustStore;
   /**
    * Passed as is to the lookup Filter on every query.
    */
   private final String _nodeIdFilter;
   private final boolean _searchAllSsoDomains;

   /**
    * Creates instance of service locator that uses the given lookup to resolve queried endpoints.
    * Given system-wide trust store is used for all endpoints. If the argument is null then each
    * endpoint result is associated with its own trust store.
    */
   public LsBasedServiceLocator(Provider<ServiceRegistration> lookupService, KeyStore systemWideTrustStore, String nodeIdFilter) {
      // Delegates with searchAllSsoDomains set to false.
      this(lookupService, systemWideTrustStore, nodeIdFilter, false);
   }

   /**
    * This constructor is used when searching for endpoints across known SSO domains.
    * This behavior is only appropriate in cases where we have to discover all the
    * vCenter services this host is managing.
    */
   public LsBasedServiceLocator(Provider<ServiceRegistration> lookupService, KeyStore systemWideTrustStore, String nodeIdFilter, boolean searchAllSsoDomains) {
      // Only the lookup provider is required. The trust store and node id filter may be null.
      Validate.notNull(lookupService, "Argument `lookupService' is required.");

      _lookupServiceFactory = lookupService;
      _systemWideTrustStore = systemWideTrustStore;
      _nodeIdFilter = nodeIdFilter;
      _searchAllSsoDomains = searchAllSsoDomains;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Collection<ServiceEndpointInfo> findServiceEndpoints(String productId, String serviceType, String endpointType, String endpointProtocol) {
      ServiceRegistration lookupService = getLookupService();

      Map<String, List<EndpointAtNode>> endpoinsByService =
         findEndpoints(lookupService, productId, serviceType, endpointType, endpointProtocol);

      List<ServiceEndpointInfo> infos = new ArrayList<ServiceEndpointInfo>();
      // The map is a HashMap, so the order of services in the result is unspecified. Within one
      // service, endpoints keep the order in which the lookup listed them.
      for (String serviceName : endpoinsByService.keySet()) {
         for (EndpointAtNode endpointAtNode : endpoinsByService.get(serviceName)) {
            ServiceRegistration.Endpoint endpoint = endpointAtNode.endpoint;
            // Thumbprint and its digest algorithm are always null here; trust comes only from the
            // KeyStore argument.
            ServiceEndpointInfo info =
               new ServiceEndpointInfo(serviceName, endpoint.getUrl(), endpointAtNode.nodeId,
                                       createTrustStoreForEndpoint(endpoint), null, null, endpoint.endpointType.type,
                                       endpoint.endpointType.protocol, endpointAtNode.serviceId, endpointAtNode.vcEvdatixVersion,
                                       endpointAtNode.ssoDomain);
            infos.add(info);
         }
      }

      // The unmodifiable wrapper stops callers from changing the returned list.
      return Collections.unmodifiableList(infos);
   }

   private ServiceRegistration getLookupService() {
      ServiceRegistration lookupService = _lookupServiceFactory.get();
      if (lookupService == null) {
         throw new IllegalStateException("Provider for LookupService stub returned null object.");
      }

      return lookupService;
   }

   /**
    * Returns a mapping of discovered services to their respective list of
    * endpoints.
    */
   private Map<String, List<EndpointAtNode>> findEndpoints(ServiceRegistration lookupService, String productName, String serviceType, String endpointType,
                                                           String endpointProtocol) {
      ServiceRegistration.ServiceType serviceTypeFilter;
      // A service type filter is sent only when both product and type are given. If only one is
      // given, nothing is sent to the lookup, but serviceTypeMatchesFilter still applies the given
      // value locally.
      if (productName != null && serviceType != null) {
         serviceTypeFilter = new ServiceRegistration.ServiceType(productName, serviceType);
      }
      else {
         serviceTypeFilter = null;
      }

      ServiceRegistration.EndpointType endpointTypeFilter;
      if (endpointProtocol != null && endpointType != null) {
         // The EndpointType constructor takes the protocol first, then the type.
         endpointTypeFilter = new ServiceRegistration.EndpointType(endpointProtocol, endpointType);
      }
      else {
         endpointTypeFilter = null;
      }

      ServiceRegistration.Filter filter = new ServiceRegistration.Filter();
      filter.setNodeId(_nodeIdFilter);
      filter.setServiceType(serviceTypeFilter);
      filter.setEndpointType(endpointTypeFilter);
      filter.setSearchAllSsoDomains(_searchAllSsoDomains);

      ServiceRegistration.Info[] foundServices = lookupService.list(filter);
      // A null or empty lookup result gives an empty immutable map, which findServiceEndpoints
      // turns into an empty list.
      if (ArrayUtils.isEmpty(foundServices)) {
         return Collections.emptyMap();
      }

      Map<String, List<EndpointAtNode>> endpointsByService = new HashMap<String, List<EndpointAtNode>>();

      for (ServiceRegistration.Info foundService : foundServices) {
         // The lookup results are filtered again here, because a partial service type filter was
         // not sent to the lookup.
         if (serviceTypeMatchesFilter(foundService.serviceType, productName, serviceType)) {
            String serviceTypeId = makeServiceTypeId(foundService.serviceType.product, foundService.serviceType.type);

            // Registrations with no endpoints are logged at warn level and skipped. This also
            // avoids iterating a null endpoint array.
            if (ArrayUtils.isEmpty(foundService.serviceEndpoints)) {
               logger.warn("No endpoints were returned by Lookup Service for entry {}. Entry ignored.", serviceTypeId);
               continue;
            }

            List<EndpointAtNode> endpoints = new ArrayList<EndpointAtNode>(foundService.serviceEndpoints.length);

            for (ServiceRegistration.Endpoint endpoint : foundService.serviceEndpoints) {
               // A null endpoint type or protocol acts as a wildcard, the same as a null service
               // filter.
               if (endpointMatchesFilter(endpoint.endpointType, endpointType, endpointProtocol)) {
                  endpoints.add(new EndpointAtNode(foundService.nodeId, endpoint, foundService
                     .serviceId, extractEvdatixVersion(foundService.serviceVersion,
                                                     serviceTypeId), extractSsoDomain(foundService)));
               }
            }

            // Several registrations can share one product:type id, for example the same service on
            // different nodes. putAll merges their endpoints under one key, and a service whose
            // endpoints all failed the filter adds no key.
            putAll(endpointsByService, serviceTypeId, endpoints);
         }
      }

      return endpointsByService;
   }

   private boolean serviceTypeMatchesFilter(ServiceRegistration.ServiceType actualType, String filterProduct, String filterType) {
      // Each null filter part matches anything. For example, product "com.vmware.cis" with a null
      // type accepts any service of that product.
      return (filterProduct == null || filterProduct.equals(actualType.product)) && (filterType == null || filterType.equals(actualType.type));
   }

   private boolean endpointMatchesFilter(ServiceRegistration.EndpointType actualType, String filterType, String filterProtocol) {
      return (filterType == null || filterType.equals(actualType.type)) && (filterProtocol == null || filterProtocol.equals(actualType.protocol));
   }

   private KeyStore createTrustStoreForEndpoint(ServiceRegistration.Endpoint endpoint) {
      // With no system-wide store, each endpoint gets a fresh KeyStore built from its own sslTrust
      // certificates.
      return _systemWideTrustStore == null ? KeyStoreMaker.fromTrustedCertificates(endpoint.sslTrust)
         : _systemWideTrustStore;
   }

   private static Class<?> extractEvdatixVersion(String serviceVersion, String serviceTypeId) {
      // Only vCenter services get a EVDATIX version class; every other service type gets null.
      if (!serviceTypeId.equals(ServiceEndpointDiscovery.PROVIDER_TYPE_VC)) {
         return null;
      }
      else {
         // The lookup's serviceVersion string is mapped to a version class by VmomiVersionMapper.
         return VmomiVersionMapper.getVcVersion(serviceVersion);
      }
   }

   /**
    * Extracts the SSO domain associated with a Lookup Service result.
    */
   public static SsoDomain extractSsoDomain(ServiceRegistration.Info foundService) {
      // Services without a domain id attribute have no SSO domain.
      String domainId = getServiceAttribute(foundService, LS_SERVICE_ATTR__DOMAIN_ID);

      if (domainId == null) {
         return null;
      }

      // Return the full SSO domain definition.
      String domainName = getServiceAttribute(foundService, LS_SERVICE_ATTR__DOMAIN_NAME);
      String domainType = getServiceAttribute(foundService, LS_SERVICE_ATTR__DOMAIN_TYPE);
      // The domain name and type may be null when those attributes are absent; only the id decides
      // whether a domain exists.
      return new SsoDomain(domainId, domainName, domainType);
   }

   private static String makeServiceTypeId(String productId, String serviceType) {
      return productId + ':' + serviceType;
   }

   /**
    * Adds all elements of the specified new list to any existing list for the
    * given key. If there's no existing list then a new one is created. If the
    * new list is empty no mapping is added.
    */
   private static <K, V> void putAll(Map<K, List<V>> target, K key, List<V> values) {
      if (values.isEmpty()) {
         return;
      }

      List<V> existing = target.get(key);
      if (existing != null) {
         existing.addAll(values);
      }
      else {
         // The given list itself becomes the stored value, so later merges for the same key append
         // to it.
         target.put(key, values);
      }
   }

   /**
    * Helper method that extracts services attribue from the Lookup Service
    * {@link ServiceRegistration.Info} object.
    */
   private static String getServiceAttribute(ServiceRegistration.Info info, String key) {
      assert info != null;
      assert key != null;

      ServiceRegistration.Attribute[] attributes = info.getServiceAttributes();
      // A registration with no attributes reads as having none of the keys.
      if (attributes == null) {
         return null;
      }


      // The first attribute with a matching key wins. Attributes with a null key never match,
      // because the comparison is made on the non-null key.
      for (ServiceRegistration.Attribute attribute : attributes) {
         if (key.equals(attribute.getKey())) {
            return attribute.getValue();
         }
      }

      return null;
   }

   /**
    * Holds one lookup endpoint together with data copied from the registration that owns it. This
    * lets findServiceEndpoints build ServiceEndpointInfo after grouping, without going back to the
    * registration.
    */
   private static final class EndpointAtNode {

      public final String nodeId;
      public final ServiceRegistration.Endpoint endpoint;
      public final String serviceId;
      public final Class<?> vcEvdatixVersion;
      public final SsoDomain ssoDomain;

      public EndpointAtNode(String nodeId, ServiceRegistration.Endpoint endpoint, String serviceId, Class<?> vcEvdatixVersion, SsoDomain ssoDomain) {
         this.nodeId = nodeId;
         this.endpoint = endpoint;
         this.serviceId = serviceId;
         this.vcEvdatixVersion = vcEvdatixVersion;
         this.ssoDomain = ssoDomain;
      }
   }
}
