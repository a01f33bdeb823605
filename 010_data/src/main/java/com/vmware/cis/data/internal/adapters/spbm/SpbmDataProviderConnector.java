/*
 * Supplies SPBM data connections, choosing on each call between a native VAPI-backed provider and
 * a legacy one that pairs a PBM EVDATIX1 client with a VIM provider on VPXD. getConnection sends
 * services older than 8.0 straight to the legacy path. Otherwise it builds the native provider,
 * loads its schema through the shared QuerySchemaCache using SpbmSchemaRetriever, and falls back
 * to legacy when that yields the LEGACY_SCHEMA sentinel. Both paths hand out providers wrapped by
 * withVapiValueConverter, and the legacy one first adds client-side filtering over
 * SPBM_CLIENT_SIDE_FILTERING_PROPS. Only the legacy connection holds resources, the PbmClient and
 * the VPXD connection, which its close releases.
 */
package com.vmware.cis.data.internal.adapters.spbm;

import static com.vmware.cis.data.internal.adapters.spbm.SpbmModels.PROP_PROF_NAME;
import static com.vmware.cis.data.internal.adapters.spbm.SpbmModels.STORAGE_COMPATIBILITY_DATASTORE;
import static com.vmware.cis.data.internal.adapters.spbm.SpbmModels.STORAGE_COMPATIBILITY_PROFILE_ID;
import static com.vmware.cis.data.internal.adapters.spbm.SpbmModels.STORAGE_COMPATIBILITY_PROFILE_NAME;

import com.google.common.collect.ImmutableMap;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.internal.adapters.federation.IdentifiableServiceInstance;
import com.vmware.cis.data.internal.adapters.federation.VersionAnalyzer;
import com.vmware.cis.data.internal.adapters.lookup.ServiceEndpointInfo;
import com.vmware.cis.data.internal.adapters.vapi.VapiDataProviderConfig;
import com.vmware.cis.data.internal.adapters.vapi.impl.VapiDataProviderConnection;
import com.vmware.cis.data.internal.adapters.vapi.impl.VapiValueConverterProvider;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiAuthenticator;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiDataProviderConfig;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiSession;
import com.vmware.cis.data.internal.adapters.vmomi.impl.SchemaCachingDataProviderFactory;
import com.vmware.cis.data.internal.adapters.vmomi.impl.VimDataProviderConnector;
import com.vmware.cis.data.internal.provider.AuthenticationTokenSource;
import com.vmware.cis.data.internal.provider.DataProviderConnection;
import com.vmware.cis.data.internal.provider.DataProviderConnector;
import com.vmware.cis.data.internal.provider.ext.clientside.filter.ClientSideFiltering;
import com.vmware.cis.data.internal.provider.profiler.DataProviderProfilerFactory;
import com.vmware.cis.data.internal.provider.profiler.OperationThresholdConfig;
import com.vmware.cis.data.internal.provider.schema.QuerySchemaCache;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.cis.data.provider.feature.FeatureStates;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.std.errors.OperationNotFound;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DataProviderConnector for SPBM data.
 */
public final class SpbmDataProviderConnector implements DataProviderConnector {
    /**
     * Used only by SpbmSchemaRetriever to log which adapter a schema load selected.
     */
    private static final Logger _logger =
            LoggerFactory.getLogger(SpbmDataProviderConnector.class);

    private final FeatureStates _featureStates;
    private final VapiDataProviderConfig _vapiCfg;
    /**
     * Source of the service version that picks the path, the node id used in error messages, and
     * both the VAPI and VIM PBM endpoints.
     */
    private final SpbmServiceEndpointInfo _pbmEndpoint;
    private final QuerySchemaCache _schemaCache;
    /**
     * Goes into the schema cache key, the schema-caching native provider and the VIM connector, so
     * schema lookups are shared per service type and version.
     */
    private final String _serviceTypeAndVersion;
    private final VmomiDataProviderConfig _vmomiCfg;
    /**
     * May be null; only the legacy path needs it, and that path fails with a RuntimeException when
     * it is missing.
     */
    private final ServiceEndpointInfo _vpxdEndpoint;
    /**
     * Its service instance UUID feeds the value converter on every path and the VIM connector on
     * the legacy path.
     */
    private final IdentifiableServiceInstance _vpxdInstanceId;
    private final ExecutorService _executorService;
    private final OperationThresholdConfig _thresholdConfig;

    @Override
    public DataProviderConnection getConnection(AuthenticationTokenSource authn) {
        // Validate.notNull throws a NullPointerException for a null token source before any
        // endpoint is contacted.
        Validate.notNull(authn);

        // Services older than 8.0 skip the native endpoint entirely, so no schema probe is made
        // for them.
        if (VersionAnalyzer.isVersionBefore80(_pbmEndpoint.getServiceVersion())) {
            // Before 8.0 we fall back to the legacy adapter
            return createLegacyProviderConnection(authn);
        }
        return createNativeProviderConnection(authn);
    }

    private DataProviderConnection createNativeProviderConnection(AuthenticationTokenSource authn) {
        ServiceEndpointInfo vapiPbmEndpoint = _pbmEndpoint.getVapiPbmEndpoint();
        // The API provider is built for the VAPI PBM endpoint, and the native provider is wrapped
        // so its schema is cached under the service type and version.
        ApiProvider apiProvider = _vapiCfg.getVapiApiProviderFactory().forEndpoint(vapiPbmEndpoint);
        final DataProvider nativeProvider = SchemaCachingDataProviderFactory.newSchemaCachingDataProvider(
                new VapiDataProviderConnection(apiProvider,
                                              vapiPbmEndpoint.getUrl(),
                                              true,
                                              _vapiCfg.getLocale(),
                                              _vapiCfg.getReadTimeout()),
                _schemaCache,
                _serviceTypeAndVersion);
        // The retriever is handed to the cache as the loader for this key; it turns an
        // OperationNotFound from the native endpoint into LEGACY_SCHEMA.
        Callable<QuerySchema> schemaGet = new SpbmSchemaRetriever(nativeProvider);
        final String schemaKey = "SpbmDataProvider:" + _serviceTypeAndVersion;
        QuerySchema schema = _schemaCache.get(schemaKey, schemaGet);
        // The check is by identity: only the LEGACY_SCHEMA instance itself signals fallback, so a
        // native schema listing the same four properties still takes the native path.
        if (schema != LEGACY_SCHEMA) {
            return new DataProviderConnection() {
                @Override
                public DataProvider getDataProvider() {
                    // Each call builds a fresh converter wrapper over the same native provider.
                    return withVapiValueConverter(nativeProvider);
                }

                @Override
                public void close() throws Exception {
                    // No cleanup needed for Vapi endpoints
                }
            };
        }

        // Reached when the native endpoint lacks the schema operation; the native provider built
        // above is not used further.
        return createLegacyProviderConnection(authn);
    }

    /**
     * The legacy path combines a PBM EVDATIX1 client with a VIM provider on VPXD, so it needs the
     * VPXD endpoint. The constructor allows that endpoint to be null.
     */
    private DataProviderConnection createLegacyProviderConnection(AuthenticationTokenSource authn) {
        // Checked first so a missing VPXD endpoint fails before any login or PBM client is
        // created.
        if (_vpxdEndpoint == null) {
            String msg = String.format("VPXD endpoint not found on node %s. " +
                                       "Could not create Legacy SPBM Data Provider.", _pbmEndpoint.getNodeId());
            throw new RuntimeException(msg);
        }

        ServiceEndpointInfo vimPbmEndpoint = _pbmEndpoint.getVimPbmEndpoint();
        // The VPXD login must come first: the PBM client is created on the VPXD session, and the
        // same authenticator is reused by the VIM connector.
        VmomiAuthenticator authenticator = _vmomiCfg.getAuthenticatorFactory().getAuthenticator(_vpxdEndpoint);
        VmomiSession vpxdSession = authenticator.login(authn);
        final PbmClient pbmClient = PbmClient.createPbmClient(vimPbmEndpoint, _vmomiCfg, vpxdSession);

        DataProviderConnector connector = new VimDataProviderConnector(_vmomiCfg,
                                                                       null,
                                                                       _vpxdEndpoint.getUrl(),
                                                                       _vpxdEndpoint.getTrustStore(),
                                                                       _vpxdEndpoint.getThumbprint(),
                                                                       _vpxdEndpoint.getThumbprintDigestAlgorithm(),
                                                                       authenticator,
                                                                       _schemaCache,
                                                                       _serviceTypeAndVersion,
                                                                       _executorService,
                                                                       _vpxdEndpoint.getVcEvdatixVersion(),
                                                                       _vpxdInstanceId.getServiceInstanceUuid(),
                                                                       _vpxdInstanceId.getVersion());

        // The VIM connector is wrapped for profiling with the given threshold configuration before
        // any connection is opened.
        connector = DataProviderProfilerFactory.profileConnector(connector, _thresholdConfig);

        // From here on the PBM client is open, so any failure inside this block must close it
        // before rethrowing.
        try {
            final DataProviderConnection vpxdConnection = connector.getConnection(authn);
            final DataProvider provider = new LegacySpbmDataProvider(pbmClient, vpxdConnection.getDataProvider());
            return new DataProviderConnection() {
                @Override
                public DataProvider getDataProvider() {
                    // Filtering wraps the raw legacy provider and the converter wraps the result,
                    // so filters are evaluated on values before conversion.
                    return withVapiValueConverter(withClientSideFiltering(provider));
                }

                @Override
                public void close() throws Exception {
                    // PBM is closed first. If that close throws, the exception propagates and the
                    // VPXD connection is still closed.
                    try {
                        pbmClient.close();
                    } catch (Exception ex) {
                        String msg = String.format("Exception while closing connection to PBM" +
                                                   " EVDATIX1 API at %s.", vimPbmEndpoint);
                        throw new RuntimeException(msg, ex);
                    } finally {
                        // If both closes fail, the exception thrown from this finally block
                        // replaces the PBM one, so only the VPXD failure reaches the caller.
                        try {
                            vpxdConnection.close();
                        } catch (Exception ex) {
                            String msg = String.format("Exception while closing connection to VIM" +
                                                   " EVDATIX1 API at %s.", _vpxdEndpoint);
                            throw new RuntimeException(msg, ex);
                        }
                    }
                }
            };

        } catch (Exception e) {
            // If there is an exception close the PBM connection before bubbling up
            try {
                // If closing PBM fails here, that closing failure is thrown and the original
                // opening exception is not attached to it.
                pbmClient.close();
            } catch (Exception ex) {
                String msg = String.format("Exception while closing connection to " +
                                           "PBM EVDATIX1 API at %s.", vimPbmEndpoint);
                throw new RuntimeException(msg, ex);
            }
            // Otherwise the opening failure is rethrown wrapped, naming the node and the VIM PBM
            // endpoint.
            throw new RuntimeException(String.format(
                    "There was an exception while opening connection to VPXD" +
                    " endpoint on node %s. Could not create Legacy SPBM Data Provider at %s.",
                    _pbmEndpoint.getNodeId(), vimPbmEndpoint), e);
        }
    }

    /**
     * Every argument except vpxdEndpoint is asserted non-null; the checks run only when assertions
     * are enabled, so otherwise a null surfaces later at first use.
     */
    public SpbmDataProviderConnector(FeatureStates featureStates,
                                     VapiDataProviderConfig vapiCfg,
                                     String serviceTypeAndVersion,
                                     QuerySchemaCache schemaCache,
                                     SpbmServiceEndpointInfo pbmEndpoint,
                                     VmomiDataProviderConfig vmomiCfg,
                                     ServiceEndpointInfo vpxdEndpoint,
                                     IdentifiableServiceInstance vpxdInstanceId,
                                     ExecutorService executorService,
                                     OperationThresholdConfig thresholdConfig) {
        assert featureStates != null;
        assert vapiCfg != null;
        assert pbmEndpoint != null;
        assert serviceTypeAndVersion != null;
        assert schemaCache != null;
        assert vmomiCfg != null;
        assert executorService != null;
        assert vpxdInstanceId != null;
        assert thresholdConfig != null;

        _featureStates = featureStates;
        _vapiCfg = vapiCfg;
        _pbmEndpoint = pbmEndpoint;
        _schemaCache = schemaCache;
        _serviceTypeAndVersion = serviceTypeAndVersion;
        _vmomiCfg = vmomiCfg;
        _vpxdEndpoint = vpxdEndpoint;
        _vpxdInstanceId = vpxdInstanceId;
        _executorService = executorService;
        _thresholdConfig = thresholdConfig;
    }

    /**
     * Applied on both paths as the outermost wrapper, converting property values with the
     * configured converter and the VPXD service instance UUID.
     */
    private DataProvider withVapiValueConverter(DataProvider provider) {
        return new VapiValueConverterProvider(provider,
                                              _vapiCfg.getPropertyValueConverter(),
                                              _vpxdInstanceId.getServiceInstanceUuid());
    }

    /**
     * Limits client-side filtering to the four SPBM properties listed in
     * SPBM_CLIENT_SIDE_FILTERING_PROPS.
     */
    private DataProvider withClientSideFiltering(DataProvider provider) {
        return new ClientSideFiltering(provider, SPBM_CLIENT_SIDE_FILTERING_PROPS);
    }

    /**
     * Schema loader handed to the cache; it is an inner class so it can reach the endpoint info
     * for its log lines and toString.
     */
    private final class SpbmSchemaRetriever implements Callable<QuerySchema> {
        private final DataProvider _provider;

        SpbmSchemaRetriever(DataProvider provider) {
            assert provider != null;
            _provider = provider;
        }

        @Override
        public QuerySchema call() {
            // The log line records which adapter this service type and version will use, naming
            // the VIM URL for legacy and the VAPI URL for native.
            QuerySchema schema = getSchema();
            if (schema == LEGACY_SCHEMA) {
                _logger.info("SPBM data will be retrieved via legacy adapter to {}",
                             _pbmEndpoint.getVimPbmEndpoint().getUrl());
            } else {
                _logger.info("SPBM data will be retrieved via native adapter to {}",
                             _pbmEndpoint.getVapiPbmEndpoint().getUrl());
            }
            return schema;
        }

        /**
         * Only OperationNotFound triggers fallback; any other failure from the native endpoint
         * propagates out of the loader.
         */
        private QuerySchema getSchema() {
            try {
                return _provider.getSchema();
            } catch (OperationNotFound ex) {
                // The native endpoint does not support the operation,
                // fall back to the legacy schema
                return LEGACY_SCHEMA;
            }
        }

        @Override
        public String toString() {
            // Describes the load by both PBM URLs, with null for a missing endpoint.
            return "Get schema from " + _pbmEndpoint.toLogMessage();
        }
    }

    /*
     * This legacy schema is based on PBM EVDATIX1 API
     */
    private static final QuerySchema LEGACY_SCHEMA;
    static {
        // LEGACY_SCHEMA is the fallback sentinel: four string or ID properties, all filterable,
        // one on the storage profile model and three on StorageCompatibility; the LinkedHashMap
        // keeps that order.
        Map<String, QuerySchema.PropertyInfo> props = new LinkedHashMap<>();
        props.put(PROP_PROF_NAME, QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.STRING));
        props.put(STORAGE_COMPATIBILITY_PROFILE_NAME,
                  QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.STRING));
        props.put(STORAGE_COMPATIBILITY_PROFILE_ID,
                  QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.ID));
        props.put(STORAGE_COMPATIBILITY_DATASTORE,
                  QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.ID));
        LEGACY_SCHEMA = QuerySchema.forProperties(props);
    }

    // Properties filtered on the client side for the legacy adapter
    public static final Map<String, QuerySchema.PropertyInfo> SPBM_CLIENT_SIDE_FILTERING_PROPS;
    static {
        // Holds the same four properties and types as LEGACY_SCHEMA, in an immutable map since the
        // field is public.
        SPBM_CLIENT_SIDE_FILTERING_PROPS = ImmutableMap.<String, QuerySchema.PropertyInfo> builder()
            .put(PROP_PROF_NAME,
                    QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.STRING))
            .put(STORAGE_COMPATIBILITY_PROFILE_NAME,
                    QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.STRING))
            .put(STORAGE_COMPATIBILITY_PROFILE_ID,
                    QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.ID))
            .put(STORAGE_COMPATIBILITY_DATASTORE,
                    QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.ID))
            .build();
    }
}
