/*
 * Lists service registrations from the Lookup Service, re-checks each one and each of its
 * endpoints against the requested product, type, endpoint type and protocol, and returns every
 * surviving endpoint as a ServiceEndpointInfo. findServiceEndpoints gets a stub, findEndpoints
 * queries and groups endpoints under a "product:type" key, and the result is flattened into a
 * read-only list. For each kept endpoint the URL may be rewritten to a local or envoy form, a
 * trust store is chosen, and for vCenter endpoints a versions file is fetched to find the VIM
 * version class. Settings are fixed at construction, while dev mode and locality are checked again
 * for every endpoint.
 */
package com.vmware.cis.data.internal.adapters.lookup;

import com.vmware.cis.data.config.ServiceConfiguration;
import com.vmware.cis.data.internal.adapters.federation.ServiceEndpointDiscovery;
import com.vmware.cis.data.provider.feature.FeatureStates;
import com.vmware.vcenter.apigw.api.sso.SsoDomain;
import com.vmware.vim.binding.lookup.ServiceRegistration;
import com.vmware.vim.binding.lookup.ServiceRegistration.Attribute;
import com.vmware.vim.binding.lookup.ServiceRegistration.Endpoint;
import com.vmware.vim.binding.lookup.ServiceRegistration.EndpointType;
import com.vmware.vim.binding.lookup.ServiceRegistration.Filter;
import com.vmware.vim.binding.lookup.ServiceRegistration.Info;
import com.vmware.vim.binding.lookup.ServiceRegistration.ServiceType;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vise.util.client.configuration.ConfigurationService;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Provider;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link ServiceLocator} implementation using the LookupService.
 *
 * @see ServiceLocator
 */
public final class LsBasedServiceLocator implements ServiceLocator {

    /* ------------------------------------------------------------------------------------------
     *                                S T A T I C   F I E L D S
     * ------------------------------------------------------------------------------------------
     */
    private final static Logger logger =
            LoggerFactory.getLogger(LsBasedServiceLocator.class);

    /**
     * Keys of service registration attributes read by extractSsoDomain; getServiceAttribute
     * compares them with equals, so case must match exactly.
     */
    private final static String LS_SERVICE_ATTR__DOMAIN_ID = "domainId";
    private final static String LS_SERVICE_ATTR__DOMAIN_NAME = "domainName";
    private final static String LS_SERVICE_ATTR__DOMAIN_TYPE = "domainType";

    /* ------------------------------------------------------------------------------------------
     *                                  I N S T   F I E L D S
     * ------------------------------------------------------------------------------------------
     */
    private final Provider<ServiceRegistration> _lookupServiceFactory;
    /**
     * When non-null, this one store is used for every endpoint; when null, each endpoint gets a
     * store built from its own sslTrust certificates.
     */
    private final KeyStore _systemWideTrustStore;
    /**
     * Copied unchanged into every Filter that findEndpoints sends to the Lookup Service.
     */
    private final String _nodeIdFilter;
    /**
     * Compared against each found registration to decide whether the service is local, which
     * drives the local URL rewrite.
     */
    private final String _localHostId;
    /**
     * Decided once in the constructor, so feature state changes made later do not affect this
     * instance.
     */
    private final boolean _useEnvoyAsSidecar;
    private final VimVersionMatcher _vimVersionMatcher;
    /**
     * Passed unchanged as the searchAllSsoDomains flag of every lookup Filter.
     */
    private final boolean _searchAllSsoDomains;
    private final ConfigurationService _configurationService;
    /* ------------------------------------------------------------------------------------------
     *                              C O N S T R U C T O R   &   I N I T
     * ------------------------------------------------------------------------------------------
     */
    /**
     * Creates a new locator which will use the specified LookupService client stub for accessing the
     * LookupService.
     *
     * @param lookupService
     *           provider of the stub for accessing the lookup service; cannot be 'null'
     * @param serviceConfiguration
     *           supplies the system-wide trust store and the node id filter
     * @param evdatixCtx
     *           EVDATIX context used to match VIM versions; cannot be {@code null}
     */
    public LsBasedServiceLocator(Provider<ServiceRegistration> lookupService,
            ServiceConfiguration serviceConfiguration, String localHostId,
            FeatureStates featureStates, ConfigurationService configurationService,
            VmodlContext evdatixCtx, boolean searchAllSsoDomains ) {
        // lookupService is always checked, evdatixCtx only under assertions; serviceConfiguration is
        // not checked and a null one throws on the next line.
        Validate.notNull(lookupService, "Argument `lookupService' is required.");
        assert evdatixCtx != null;
        _lookupServiceFactory = lookupService;

        _systemWideTrustStore = serviceConfiguration.getTrustStore();

        _nodeIdFilter = serviceConfiguration.getServiceNodeId();

        _localHostId = localHostId;
        _configurationService = configurationService;
        _useEnvoyAsSidecar =
              ServiceLocator.shouldUseEnvoyAsSidecar(featureStates, serviceConfiguration);
        _vimVersionMatcher = new VimVersionMatcher(evdatixCtx);
        _searchAllSsoDomains = searchAllSsoDomains;
    }

    /* ------------------------------------------------------------------------------------------
     *                             P U B L I C   M E T H O D S
     * ------------------------------------------------------------------------------------------
     */
    @Override
    public Collection<ServiceEndpointInfo> findServiceEndpoints(String productId, String serviceType,
            String endpointType, String endpointProtocol) {
        // A fresh stub is requested from the provider on every call; a null one raises
        // IllegalStateException before any query is made.
        ServiceRegistration lookupService = getLookupService();

        Map<String, List<EndpointAtNode>> endpoinsByService =
                findEndpoints(lookupService, productId, serviceType,
                        endpointType, endpointProtocol);

        List<ServiceEndpointInfo> infos = new ArrayList<ServiceEndpointInfo>();

        // Services come out in HashMap order, so callers get no fixed order across service types;
        // endpoints within one type keep the order in which they were added.
        for (String serviceName : endpoinsByService.keySet()) {
            for (EndpointAtNode endpointAtNode : endpoinsByService.get(serviceName)) {
                Endpoint endpoint = endpointAtNode.endpoint;

                // serviceName here is the "product:type" grouping key, not the Lookup Service
                // serviceId, which is passed separately.
                ServiceEndpointInfo info = new ServiceEndpointInfo(serviceName, endpoint.getUrl(),
                        endpointAtNode.nodeId, endpointAtNode.trustStore, null, null,
                        endpoint.endpointType.type,
                        endpoint.endpointType.protocol,
                        endpointAtNode.serviceId,
                        endpointAtNode.vcEvdatixVersion,
                        endpointAtNode.serviceVersion,
                        endpointAtNode.ssoDomain);

                infos.add(info);
            }
        }

        // A read-only view; when nothing matches, this is an empty list rather than null.
        return Collections.unmodifiableList(infos);
    }

    /* -------------------------------------------------------------------------------------------
     *                           P R I V A T E   M E T H O D S
     * -------------------------------------------------------------------------------------------
     */
    private ServiceRegistration getLookupService() {
        ServiceRegistration lookupService = _lookupServiceFactory.get();
        if (lookupService == null) {
            throw new IllegalStateException("Provider for LookupService stub returned null object.");
        }
        return lookupService;
    }

    private Map<String, List<EndpointAtNode>> findEndpoints(
            ServiceRegistration lookupService, String productName, String serviceType,
            String endpointType, String endpointProtocol) {
        // The server-side service type filter is only built when both product and type are given.
        // With productName "p" and serviceType null, all types are listed and
        // serviceTypeMatchesFilter then keeps only those whose product equals "p".
        ServiceType serviceTypeFilter = null;
        if (productName != null && serviceType != null) {
            serviceTypeFilter = new ServiceType(productName, serviceType);
        }

        // Unlike the service type, this filter is built when either value is present, and the
        // missing one stays null inside EndpointType.
        EndpointType endpointTypeFilter = null;
        if (endpointProtocol != null || endpointType != null) {
            endpointTypeFilter = new EndpointType(endpointProtocol, endpointType);
        }

        Filter filter = new Filter();

        filter.setNodeId(_nodeIdFilter);
        filter.setServiceType(serviceTypeFilter);
        filter.setEndpointType(endpointTypeFilter);
        filter.setSearchAllSsoDomains(_searchAllSsoDomains);

        Info[] foundServices = lookupService.list(filter);

        // ArrayUtils.isEmpty covers both a null and an empty result, so either way the caller gets
        // an empty map.
        if (ArrayUtils.isEmpty(foundServices)) {
            return Collections.emptyMap();
        }

        Map<String, List<EndpointAtNode>> endpointsByService = new HashMap<String, List<EndpointAtNode>>();

        for (Info foundService : foundServices) {
            if (!serviceTypeMatchesFilter(foundService.serviceType, productName,
                    serviceType)) {
                // Perhaps it is overly strict that we don't accept service with a change of case.
                continue;
            }

            // A registration with no endpoints is logged and skipped, so its type gets no map
            // entry from it.
            if (ArrayUtils.isEmpty(foundService.serviceEndpoints)) {
                logger.warn(
                        "No endpoints were returned by Lookup Service for entry {}. Entry ignored.",
                        makeServiceTypeId(foundService.serviceType.product,
                                foundService.serviceType.type));
                continue;
            }

            List<EndpointAtNode> endpoints = new ArrayList<EndpointAtNode>(
                    foundService.serviceEndpoints.length);

            for (Endpoint endpoint : foundService.serviceEndpoints) {
                if (!endpointMatchesFilter(endpoint.endpointType, endpointType, endpointProtocol)) {
                    // Perhaps it is overly strict that we don't accept endpoint with a change of case.
                    continue;
                }

                // The local rewrite only happens for a local service outside dev mode and outside
                // fling mode; any one of those failing leaves the URL as listed.
                boolean inDevMode = ServiceLocator.isDevMode(_configurationService);
                boolean isServiceLocal = ServiceLocator.isServiceLocal(_localHostId, foundService);

                if (!inDevMode && isServiceLocal && !ServiceLocator.inFlingMode()) {
                    // Runs before the envoy step below, and the trust store and version lookup
                    // further down read the endpoint after both steps.
                    ServiceLocator.applyLocalUrl(endpoint);
                }

                // The check uses the requested serviceType argument, not the found registration's
                // type, and the envoy form always uses HTTP_v2 here.
                if ((_useEnvoyAsSidecar) && (ServiceLocator.isEvdatix1Service(serviceType))) {
                    ServiceLocator.applyEnvoyUrl(endpoint, EnvoyHttpVersion.HTTP_v2, isServiceLocal);
                }

                // Created before the version lookup because reading the vCenter versions file over
                // the endpoint URL needs it.
                KeyStore trustStore = createTrustStoreForEndpoint(endpoint);

                endpoints.add(new EndpointAtNode(foundService.nodeId, endpoint, foundService.serviceId,
                                             extractEvdatixVersion(
                                                     foundService.serviceType,
                                                     endpoint,
                                                     trustStore
                                             ),
                                             foundService.serviceVersion,
                                             extractSsoDomain(foundService),
                                             trustStore));

            }

            // For product "p" and type "t" the key is "p:t"; registrations of the same type on
            // different nodes merge into that one list.
            String serviceTypeId = makeServiceTypeId(foundService.serviceType.product,
                    foundService.serviceType.type);
            // If every endpoint of the registration was filtered out, the list is empty and no
            // entry is created.
            putAll(endpointsByService, serviceTypeId, endpoints);
        }

        return endpointsByService;
    }

    /**
     * A null filter value matches anything; a non-null one must equal the actual value exactly.
     */
    private boolean serviceTypeMatchesFilter(ServiceType actualType, String filterProduct, String filterType) {
        return (filterProduct == null || filterProduct.equals(actualType.product))
                && (filterType == null || filterType.equals(actualType.type));
    }

    private boolean endpointMatchesFilter(EndpointType actualType, String filterType, String filterProtocol) {
        return (filterType == null || filterType.equals(actualType.type))
                && (filterProtocol == null || filterProtocol.equals(actualType.protocol));
    }

    private KeyStore createTrustStoreForEndpoint(Endpoint endpoint) {
        return _systemWideTrustStore == null
                ? KeyStoreMaker.fromTrustedCertificates(endpoint.sslTrust) : _systemWideTrustStore;
    }

    /**
     * Returns null for endpoints that ServiceEndpointDiscovery does not treat as vCenter.
     * Otherwise it reads the VIM versions file from the endpoint URL with the given trust store,
     * parses the version ids and keeps the class of the greatest version the matcher picks.
     */
    private Class<?> extractEvdatixVersion(ServiceType serviceType, Endpoint endpoint,
            KeyStore trustStore) {
        boolean checkIfVcEndpoint = ServiceEndpointDiscovery.isVcEndpoint(serviceType.product,
                serviceType.type, endpoint.endpointType.type, endpoint.endpointType.protocol);

        if (!checkIfVcEndpoint) {
            return null;
        }

        final String versionsFile =
                VimVersionReader.readVimServiceVersionsFile(endpoint.url, trustStore);
        final List<String> vimServiceVersionIds = VimVersionParser.parseVimServiceVersionIds(versionsFile);
        final VmodlVersion vimVersion = _vimVersionMatcher.findGreatestVimVersion(vimServiceVersionIds);
        return vimVersion.getVersionClass();
    }

    /**
     * Without a domainId the result is null; domainName and domainType may each be null on their
     * own when those attributes are absent.
     */
    public static SsoDomain extractSsoDomain(Info foundService) {

        // Without a domain id the service carries no SSO domain information.
        String domainId = getServiceAttribute(foundService, LS_SERVICE_ATTR__DOMAIN_ID);

        if (domainId == null) {
            return null;
        }

        String domainName = getServiceAttribute(foundService, LS_SERVICE_ATTR__DOMAIN_NAME);
        String domainType = getServiceAttribute(foundService, LS_SERVICE_ATTR__DOMAIN_TYPE);

        return new SsoDomain(domainId, domainName, domainType);
    }

    private static String makeServiceTypeId(String productId, String serviceType) {
        return productId + ":" + serviceType;
    }

    /**
     * The values list itself is stored when the key is new, so a later call for the same key
     * appends into it. Empty lists are never stored, so every list in the map has at least one
     * element.
     */
    private static <K, V> void putAll(Map<K, List<V>> target, K key, List<V> values) {
        if (values.isEmpty()) {
            return;
        }

        List<V> existing = target.get(key);
        if (existing != null) {
            existing.addAll(values);
        } else {
            target.put(key, values);
        }
    }

    /**
     * Returns the value of the first attribute whose key matches, or null when the registration
     * has no attributes or none matches. For attributes [domainId=a, domainId=b], asking for
     * "domainId" gives "a".
     */
    private static String getServiceAttribute(Info info, String key) {
        assert info != null;
        assert key != null;

        Attribute[] attributes = info.getServiceAttributes();
        if (attributes == null) {
            return null;
        }

        for (Attribute attribute : attributes) {
            if (key.equals(attribute.getKey())) {
                return attribute.getValue();
            }
        }

        return null;
    }

    /* ------------------------------------------------------------------------------------------
     *                                  P R I V A T E   C L A S S E S
     * ------------------------------------------------------------------------------------------
     */
    private static final class EndpointAtNode {
        /**
         * Carries one endpoint together with its registration's node, service id, service version,
         * SSO domain and chosen trust store; vcEvdatixVersion is null for endpoints that are not
         * vCenter.
         */
        public final String nodeId;
        public final Endpoint endpoint;
        public final String serviceId;
        public final Class<?> vcEvdatixVersion;
        public final String serviceVersion;
        public final SsoDomain ssoDomain;
        public final KeyStore trustStore;

        /**
         * Construct endpoint at node.
         */
        public EndpointAtNode(String nodeId, Endpoint endpoint, String serviceId,
                Class<?> vcEvdatixVersion, String serviceVersion, SsoDomain ssoDomain,
                KeyStore trustStore) {
            super();
            this.nodeId = nodeId;
            this.endpoint = endpoint;
            this.serviceId = serviceId;
            this.vcEvdatixVersion = vcEvdatixVersion;
            this.serviceVersion = serviceVersion;
            this.ssoDomain = ssoDomain;
            this.trustStore = trustStore;
        }
    }
}
