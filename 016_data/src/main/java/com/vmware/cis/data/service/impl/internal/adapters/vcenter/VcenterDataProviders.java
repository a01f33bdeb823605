/*
 * Builds one composite connection to the data providers of a vCenter deployment from its
 * discovered service endpoints. A caller gets a Builder from forEndpoints, sets both the VMOMI and
 * vAPI configurations, then calls connect, which creates a VcenterDataProviders instance holding
 * those settings and asks it for connections. getConnections reads each endpoint once. It adds a
 * VPXD connection through a profiled VimDataProviderConnector, then one vAPI connection per
 * remaining service, skipping any endpoint that is absent or has no node id. The resulting list is
 * wrapped in a CompositeDataProviderConnection.
 */
package com.vmware.cis.data.service.impl.internal.adapters.vcenter;

import com.vmware.cis.data.common.RefreshableAuthenticationTokenSource;
import com.vmware.cis.data.internal.adapters.federation.IdentifiableServiceInstance;
import com.vmware.cis.data.internal.adapters.federation.ServiceEndpointDiscovery;
import com.vmware.cis.data.internal.adapters.lookup.ServiceEndpointInfo;
import com.vmware.cis.data.internal.adapters.vapi.VapiDataProviderConfig;
import com.vmware.cis.data.internal.adapters.vapi.impl.VapiDataProviderConnection;
import com.vmware.cis.data.internal.adapters.vapi.impl.VapiValueConverterProvider;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiAuthenticator;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiDataProviderConfig;
import com.vmware.cis.data.internal.provider.AuthenticationTokenSource;
import com.vmware.cis.data.internal.provider.CompositeDataProviderConnection;
import com.vmware.cis.data.internal.provider.DataProviderConnection;
import com.vmware.cis.data.internal.provider.DataProviderConnector;
import com.vmware.cis.data.internal.provider.profiler.DataProviderProfilerFactory;
import com.vmware.cis.data.internal.provider.profiler.OperationThresholdConfig;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.cis.data.provider.feature.FeatureStates;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vcenter.apigw.api.sso.tokenmgmt.TokenProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Created inside Builder.connect through the private constructor; its fields carry the settings
 * that the add and create helpers read while building connections.
 */
public final class VcenterDataProviders {

    private static final Logger logger = LoggerFactory.getLogger(VcenterDataProviders.class);

    /**
     * These names appear only in log messages and in the assertion in createVapiProvider; they are
     * not sent to any endpoint.
     */
    private static final String PROVIDER_NAME_CL = "ContentLibrary";
    private static final String PROVIDER_NAME_WCP = "WCP";
    private static final String PROVIDER_NAME_VSAN = "VSAN";
    private static final String PROVIDER_NAME_TAGGING = "Tagging";
    private static final String PROVIDER_NAME_FAULT_DOMAINS = "FaultDomains";

    private final VcenterServiceEndpoints _endpoints;
    /**
     * Not asserted non-null, but connect always passes a freshly built default config, which
     * profileConnector and profileProvider dereference.
     */
    private final OperationThresholdConfig _thresholdConfig;
    private final VmomiDataProviderConfig _vmomiCfg;
    private final VapiDataProviderConfig _vapiCfg;
    private final FeatureStates _featureStates;

    private VcenterDataProviders(
        VcenterServiceEndpoints endpoints,
        OperationThresholdConfig thresholdConfig,
        VmomiDataProviderConfig vmomiCfg,
        VapiDataProviderConfig vapiCfg,
        FeatureStates featureStates)
    {
        // Contracts
        assert endpoints != null;
        assert vmomiCfg != null;
        assert vapiCfg != null;
        assert featureStates != null;

        _endpoints = endpoints;
        _thresholdConfig = thresholdConfig;
        _vmomiCfg = vmomiCfg;
        _vapiCfg = vapiCfg;
        _featureStates = featureStates;
    }

    /**
     * featureStates is checked for null only in the Builder constructor, so a null value fails
     * that assertion when assertions are enabled.
     */
    public static Builder forEndpoints(VcenterServiceEndpoints endpoints,
                                       TokenProvider tokenProvider,
                                       FeatureStates featureStates)
    {
        assert endpoints != null;
        assert tokenProvider != null;
        return new Builder(endpoints, tokenProvider, featureStates);
    }

    public static final class Builder
    {
        private final VcenterServiceEndpoints _endpoints;

        // Authentication
        private final TokenProvider _tokenProvider;

        private final FeatureStates _featureStates;

        /**
         * Both start null and must be set before connect, which rejects a missing one with
         * IllegalArgumentException.
         */
        private VmomiDataProviderConfig _vmomiCfg = null;
        private VapiDataProviderConfig _vapiCfg = null;

        private Builder(VcenterServiceEndpoints endpoints,
                        TokenProvider tokenProvider,
                        FeatureStates featureStates)
        {
            // Contracts
            assert endpoints != null;
            assert tokenProvider != null;
            assert featureStates != null;

            _endpoints = endpoints;
            _tokenProvider = tokenProvider;
            _featureStates = featureStates;
        }

        public Builder withVmomiDataProviderConfig(VmomiDataProviderConfig vmomiCfg)
        {
            _vmomiCfg = vmomiCfg;
            return this;
        }

        public Builder withVapiDataProviderConfig(VapiDataProviderConfig vapiCfg)
        {
            _vapiCfg = vapiCfg;
            return this;
        }

        public CompositeDataProviderConnection connect()
        {
            // Default operation thresholds; both provider configurations are required.
            final OperationThresholdConfig thresholdConfigToUse = OperationThresholdConfig.Builder
                    .create()
                    .build();
            // Both configurations are checked before anything is connected, so a missing one fails
            // without opening any connection.
            final VmomiDataProviderConfig vmomiCfgToUse = _vmomiCfg;
            if (vmomiCfgToUse == null) {
                throw new IllegalArgumentException("Require configuration parameters for VMOMI data providers.");
            }
            final VapiDataProviderConfig vapiCfgToUse = _vapiCfg;
            if (vapiCfgToUse == null) {
                throw new IllegalArgumentException("Require configuration parameters for vAPI data providers.");
            }

            // Connect!
            final VcenterDataProviders providers = new VcenterDataProviders(
                _endpoints, thresholdConfigToUse, vmomiCfgToUse,
                vapiCfgToUse, _featureStates);
            // Connections for missing or unusable endpoints are left out, so the composite may
            // wrap fewer providers than there are services, or none.
            final Collection<DataProviderConnection> connections = providers.getConnections(_tokenProvider);
            return new CompositeDataProviderConnection(connections);
        }
    }

    private Collection<DataProviderConnection> getConnections(TokenProvider tokenProvider)
    {
        // Read endpoints
        final ServiceEndpointInfo vpxdEndpoint = _endpoints.getVpxdEndpoint();
        final ServiceEndpointInfo clEndpoint = _endpoints.getContentLibraryEndpoint();
        final ServiceEndpointInfo wcpEndpoint = _endpoints.getWcpEndpoint();
        final ServiceEndpointInfo vsanEndpoint = _endpoints.getVsanEndpoint();
        final ServiceEndpointInfo faultDomainsEndpoint = _endpoints.getFaultDomainsEndpoint();
        final ServiceEndpointInfo taggingEndpoint = _endpoints.getTaggingEndpoint();

        final List<DataProviderConnection> connections = new ArrayList<>();

        // VPXD is added first, then the vAPI providers in the order content library, WCP, VSAN,
        // fault domains, tagging, and the list keeps that order. Each vAPI call passes a null
        // feature state, so the feature switch check in addVapiApiProvider never skips them here.
        addVpxdProvider(connections, vpxdEndpoint, tokenProvider);
        addVapiApiProvider(connections, clEndpoint, PROVIDER_NAME_CL, null /* no feature state */);
        addVapiApiProvider(connections, wcpEndpoint, PROVIDER_NAME_WCP, null /* no feature state */);
        addVapiApiProvider(connections, vsanEndpoint, PROVIDER_NAME_VSAN, null /* no feature state */);
        addVapiApiProvider(connections, faultDomainsEndpoint, PROVIDER_NAME_FAULT_DOMAINS, null /* no feature state */);
        addVapiApiProvider(connections, taggingEndpoint, PROVIDER_NAME_TAGGING, null /* no feature state */);
        // Returned as an unmodifiable view, so callers cannot add or remove entries through it.
        return Collections.unmodifiableList(connections);
    }

    /**
     * A missing VPXD endpoint is logged as an error rather than info. Any exception from building
     * the instance id or opening the connection is not caught here, so it propagates out of
     * connect, whereas vAPI creation failures only drop that provider.
     */
    private void addVpxdProvider(List<DataProviderConnection> connections,
                                 ServiceEndpointInfo endpoint,
                                 TokenProvider tokenProvider) {
        if (endpoint == null) {
            logger.error("No VPXD endpoint was discovered. The VPXD data provider will not be available.");
            return;
        }

        final String nodeId = endpoint.getNodeId();
        if (nodeId == null) {
            logger.error("No nodeId was discovered for VPXD endpoint(url = {}). " +
                         "The data provider at this endpoint will not be connected.", endpoint.getUrl());
            return;
        }

        final VmomiAuthenticator auth = _vmomiCfg.getAuthenticatorFactory().getAuthenticator(endpoint);
        // The version of this instance id is passed to the connector as its serverGuid argument.
        final IdentifiableServiceInstance vpxdInstanceId = ServiceEndpointDiscovery.createVpxdInstanceId(endpoint,
                _vmomiCfg.getEvdatixContext(),
                _vmomiCfg.getVlsiHttpConfigFactory());

        DataProviderConnector connector = new VimDataProviderConnector(_vmomiCfg, endpoint.getUrl(),
                                                                       endpoint.getTrustStore(),
                                                                       endpoint.getThumbprint(),
                                                                       endpoint.getThumbprintDigestAlgorithm(),
                                                                       auth, endpoint.getVcEvdatixVersion(),
                                                                       vpxdInstanceId.getVersion());
        // The connector is wrapped by the profiler before getConnection is called, so the
        // connection comes through the profiler, which is given the threshold config.
        connector = profileConnector(connector);
        // Pairs the shared token provider with this endpoint's SSO domain; the connector uses it
        // as credentials for the VMOMI client.
        final AuthenticationTokenSource tokenSource = new RefreshableAuthenticationTokenSource(tokenProvider,
                                                                                               endpoint.getSsoDomain());
        final DataProviderConnection connection = connector.getConnection(tokenSource);
        logger.info("Created data adapter for VPXD at {}", endpoint.getUrl());
        connections.add(connection);
    }

    /**
     * Checks run in order: missing endpoint, disabled feature, missing node id. Each only logs and
     * returns, leaving the list unchanged. The node id is checked but not otherwise used.
     */
    private void addVapiApiProvider(List<DataProviderConnection> connections,
                                    ServiceEndpointInfo endpoint,
                                    String providerName,
                                    FeatureStates.FeatureState featureState) {
        if (endpoint == null) {
            logger.info("No {} endpoint. {} data will not be available.", providerName, providerName);
            return;
        }
        if (featureState != null && !_featureStates.isEnabled(featureState)) {
            logger.info("The {} feature switch is disabled. {} data will not be available.", providerName, providerName);
            return;
        }
        final String nodeId = endpoint.getNodeId();
        if (nodeId == null) {
            logger.error("No nodeId was discovered for {} endpoint(url = {}). " +
                         "The data provider at this endpoint will not be connected.", providerName, endpoint.getUrl());
            return;
        }
        logger.info("{} endpoint found: {}", providerName, endpoint);
        DataProvider provider;
        // A RuntimeException while creating the provider drops only this provider; the remaining
        // calls in getConnections still add theirs.
        try {
            provider = createVapiProvider(endpoint, providerName);
        } catch (RuntimeException ex) {
            logger.error("Could not connect to '{}' data provider at '{}'", providerName, endpoint.getUrl(), ex);
            return;
        }
        logger.info("Created data adapter for {} at '{}'", providerName, endpoint.getUrl());
        // Wrapped in a connection whose close does nothing, since the provider holds no client
        // that this class shuts down.
        connections.add(toConnection(provider));
    }

    private DataProviderConnector profileConnector(DataProviderConnector providerConnector) {
        return DataProviderProfilerFactory.profileConnector(providerConnector, _thresholdConfig);
    }

    private DataProvider profileProvider(DataProvider dataProvider) {
        // Only the operation threshold is passed here, while profileConnector receives the whole
        // threshold config.
        return DataProviderProfilerFactory.profileProvider(dataProvider,
                                                           _thresholdConfig.getOperationThreshold());
    }

    private DataProvider createVapiProvider(ServiceEndpointInfo endpoint,
                                            String providerName)
    {
        // Read contracts
        assert endpoint != null;
        assert providerName != null;

        // Get a vAPI apiProvider for the provider data endpoint.
        final ApiProvider apiProvider = _vapiCfg.getVapiApiProviderFactory().forEndpoint(endpoint);

        // Layers nest from the inside out: the raw vAPI connection, then the profiler, then the
        // value converter outermost. Calls pass through the converter first and reach the profiler
        // next, so the profiler sees results as the vAPI connection returns them.
        DataProvider provider = new VapiDataProviderConnection(apiProvider, endpoint.getUrl(), true,
                                                               _vapiCfg.getLocale(), _vapiCfg.getReadTimeout());

        // A. Apply profiling
        provider = profileProvider(provider);

        // B. Apply value conversion.
        provider = new VapiValueConverterProvider(provider, _vapiCfg.getPropertyValueConverter());

        return provider;
    }

    /** A simple connection to a single data provider. */
    private static DataProviderConnection toConnection(final DataProvider provider)
    {
        assert provider != null;

        // The anonymous connection owns nothing, so close is a no-op; toString delegates to the
        // provider, which after createVapiProvider is the outer value converter.
        return new DataProviderConnection() {

            @Override
            public void close()
            {
                // NOP: nothing to close for a single data provider
            }

            @Override
            public DataProvider getDataProvider()
            {
                return provider;
            }

            @Override
            public String toString()
            {
                return provider.toString();
            }
        };
    }

}
