/*
 * Discovers data provider, tagging and VIM API endpoints through a ServiceLocator and turns them
 * into a single CompositeDataProviderConnection of federated data providers. The Builder collects
 * optional settings, and connect fills a default for each unset one before calling getConnections
 * with a multi-domain token source. getConnections first builds and connects the tag association
 * federation, because its per-instance providers are handed to every VC and CLS adapter built
 * afterwards. It then federates the VC, custom field and CLS connectors, connects them, and adds
 * the tag and category provider and the providers made by caller-supplied factories. The executor,
 * schema cache and threshold config are shared by every connector and federation built here, and a
 * RuntimeException escaping these later steps closes the connections already opened before it is
 * rethrown.
 */
package com.vmware.cis.data.internal.adapters.vcenter;

import static com.vmware.cis.data.internal.adapters.federation.ServiceEndpointDiscovery.PROVIDER_TYPE_CLS;
import static com.vmware.cis.data.internal.adapters.federation.ServiceEndpointDiscovery.PROVIDER_TYPE_VC;

import com.vmware.cis.data.internal.adapters.customfield.CustomFieldDataProviderConnector;
import com.vmware.cis.data.internal.adapters.federation.DynamicIdForeignKeyRouter;
import com.vmware.cis.data.internal.adapters.federation.FederatedDataProviderConnection;
import com.vmware.cis.data.internal.adapters.federation.FederationConnection;
import com.vmware.cis.data.internal.adapters.federation.FederationConnection.FederatedProviderInfo;
import com.vmware.cis.data.internal.adapters.federation.FederationDataProvider;
import com.vmware.cis.data.internal.adapters.federation.FederationDataProvider.FederatedInstanceInfo;
import com.vmware.cis.data.internal.adapters.federation.IdentifiableServiceInstance;
import com.vmware.cis.data.internal.adapters.federation.InstanceUuidRouter;
import com.vmware.cis.data.internal.adapters.federation.QueryRouter;
import com.vmware.cis.data.internal.adapters.federation.RouterChain;
import com.vmware.cis.data.internal.adapters.federation.ServiceEndpointDiscovery;
import com.vmware.cis.data.internal.adapters.federation.Evdatix1ForeignKeyRouter;
import com.vmware.cis.data.internal.adapters.federation.Evdatix1ModelKeyRouter;
import com.vmware.cis.data.internal.adapters.lookup.ServiceEndpointInfo;
import com.vmware.cis.data.internal.adapters.lookup.ServiceLocator;
import com.vmware.cis.data.internal.adapters.tagging.TagAssociationDataProvider;
import com.vmware.cis.data.internal.adapters.tagging.TagDataProvider;
import com.vmware.cis.data.internal.adapters.tagging.TaggingDiscovery;
import com.vmware.cis.data.internal.adapters.tagging.TaggingVapiAuthenticator;
import com.vmware.cis.data.internal.adapters.util.vapi.SessionAwareApiProvider;
import com.vmware.cis.data.internal.adapters.util.vapi.SharedProtocolConnectionFactory;
import com.vmware.cis.data.internal.adapters.util.vapi.VapiAuthenticator;
import com.vmware.cis.data.internal.adapters.util.vapi.VapiProtocolConnectionFactory;
import com.vmware.cis.data.internal.adapters.util.vapi.VapiSession;
import com.vmware.cis.data.internal.adapters.vapi.VapiDataProviderConfig;
import com.vmware.cis.data.internal.adapters.vapi.impl.VapiDataProvider;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiAuthenticator;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiDataProviderConfig;
import com.vmware.cis.data.internal.adapters.vmomi.impl.SharedHttpConfigurationFactory;
import com.vmware.cis.data.internal.adapters.vmomi.impl.VlsiClientUtil;
import com.vmware.cis.data.internal.adapters.vmomi.impl.VmomiDataProvider;
import com.vmware.cis.data.internal.provider.AuthenticationTokenSource;
import com.vmware.cis.data.internal.provider.CompositeDataProviderConnection;
import com.vmware.cis.data.internal.provider.DataProviderConnection;
import com.vmware.cis.data.internal.provider.DataProviderConnector;
import com.vmware.cis.data.internal.provider.MultiSsoDomainAuthenticationTokenSource;
import com.vmware.cis.data.internal.provider.SsoDomain;
import com.vmware.cis.data.internal.provider.ext.CustomPropertyRepositories;
import com.vmware.cis.data.internal.provider.ext.aggregated.AggregatedModelLookup;
import com.vmware.cis.data.internal.provider.ext.aggregated.DefaultAggregatedModels;
import com.vmware.cis.data.internal.provider.ext.relationship.invert.RelationshipInversionRepository;
import com.vmware.cis.data.internal.provider.profiler.DataProviderProfilerFactory;
import com.vmware.cis.data.internal.provider.profiler.OperationThresholdConfig;
import com.vmware.cis.data.internal.provider.schema.QuerySchemaCache;
import com.vmware.cis.data.internal.provider.schema.QuerySchemaCacheDecorator;
import com.vmware.cis.data.internal.provider.schema.QuerySchemaCacheFactory;
import com.vmware.cis.data.internal.util.SingleSsoDomainAuthenticationTokenSource;
import com.vmware.cis.data.internal.util.TaskExecutor;
import com.vmware.cis.data.internal.util.TaskExecutor.ErrorHandlingPolicy;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.cis.data.provider.vcenter.VcenterDataProviderFactory;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.protocol.ProtocolConnection;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.core.types.VmodlContext;

import java.net.URI;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * VcenterDataProviders creates and returns connections to all federated data
 * providers, which are designed for connecting VC client with VC server.
 * <p>
 * VcenterDataProviders is a helper class that uses VC discovery API to obtain
 * all the VC resources corresponding to a given VC server graph. Then it
 * connects to all these resources and constructs federation data providers for
 * each type of connection.
 */
public final class VcenterDataProviders
{
   private static final Logger logger = LoggerFactory.getLogger(VcenterDataProviders.class);

   /**
    * Service type used for discovering data provider endpoints.
    */
   private static final String ENDPOINT_DATA_PROVIDER = "com.vmware.cis.data.provider";

   /**
    * Mapping from VC nodeIds to VC service instance info. Optional. If null, it
    * will be discovered by VcenterDataProviders.
    */
   private final Map<String, IdentifiableServiceInstance> _vpxdInstanceIdByNode;

   /**
    * VcenterDataProviderFactory objects used to create data providers in addition to those created by
    * VcenterDataProviders. Mandatory, can be empty.
    */
   private final Collection<VcenterDataProviderFactory> _providerFactories;

   /**
    * Shared by the VMOMI adapters and their extensions, every FederationDataProvider and the
    * TaskExecutor of factory-made federations; when built through Builder.connect it is never
    * null.
    */
   private final ExecutorService _executorService;
   /**
    * Read by profileConnector, which passes the whole config, and by profileProvider, which passes
    * only its operation threshold.
    */
   private final OperationThresholdConfig _thresholdConfig;

   /**
    * Queried three times per connect: once for data provider endpoints, once for tagging endpoints
    * and once for VIM API endpoints used by custom fields.
    */
   private final ServiceLocator _serviceLocator;
   /**
    * Supplies the EVDATIX context and VLSI HTTP configuration factory for VC instance discovery
    * and custom fields, and the authenticator factory for VMOMI and custom field connectors.
    */
   private final VmomiDataProviderConfig _vmomiCfg;
   /**
    * Supplies the vAPI connection factory for tagging and tag associations, the authenticator
    * factory for vAPI adapters and the taggable entity reference converter.
    */
   private final VapiDataProviderConfig _vapiCfg;
   /**
    * Built once from the vAPI config's extended models and passed to the extension of every vAPI
    * adapter.
    */
   private final CustomPropertyRepositories _vapiCustomPropRepositories;
   /**
    * Applied to the extension of each VMOMI adapter, together with the relationship inversions
    * below.
    */
   private final AggregatedModelLookup _aggregatedModelLookup;
   private final RelationshipInversionRepository _relationshipInversions;
   /**
    * Shared by all adapters, federations and caching decorators; Builder.connect puts a no-op
    * cache here when none was set.
    */
   private final QuerySchemaCache _schemaCache;

   /**
    * Local SSO domain, used when choosing the endpoint for tag and category data.
    */
   private final SsoDomain _localSsoDomain;

   /**
    * Reached only from Builder.connect, which resolves every nullable setting except the vpxd map
    * and the local SSO domain; those two may stay null here.
    */
   private VcenterDataProviders(
           ServiceLocator serviceLocator,
           Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode,
           Collection<VcenterDataProviderFactory> providerFactories,
           ExecutorService executorService,
           OperationThresholdConfig thresholdConfig,
           VmomiDataProviderConfig vmomiCfg,
           VapiDataProviderConfig vapiCfg,
           QuerySchemaCache schemaCache,
           SsoDomain localSsoDomain)
   {
      // These checks run only with assertions enabled; Builder.connect already guarantees non-null
      // values for all four.
      assert serviceLocator != null;
      assert vmomiCfg != null;
      assert vapiCfg != null;
      assert schemaCache != null;

      _serviceLocator = serviceLocator;
      _vpxdInstanceIdByNode = vpxdInstanceIdByNode;
      _providerFactories = providerFactories;
      _executorService = executorService;
      _thresholdConfig = thresholdConfig;

      _vmomiCfg = vmomiCfg;
      _vapiCfg = vapiCfg;
      // Built here rather than per endpoint so that every vAPI adapter in one connect shares the
      // same repositories.
      _vapiCustomPropRepositories = new CustomPropertyRepositories(
            vapiCfg.getExtendedModels());
      _schemaCache = schemaCache;

      // The default model lookup and relationship inversions are fetched once per instance and
      // reused for every VMOMI endpoint.
      _aggregatedModelLookup = DefaultAggregatedModels.getModelLookup();
      _relationshipInversions =
            RelationshipInversionRepository.getDefaultRelationshipInversions();

      _localSsoDomain = localSsoDomain;
   }

   /**
    * Creates a new builder for building Builder instances.
    *
    * @param serviceLocator
    *           Data member of serviceLocator
    * @param authn
    *           Data member of authn.
    */
   public static Builder fromLocator(
           ServiceLocator serviceLocator,
           MultiSsoDomainAuthenticationTokenSource authn)
   {
      // Nulls are caught only by assertions; with them disabled a null locator or token source
      // reaches the Builder unchecked.
      assert serviceLocator != null;
      assert authn != null;

      return new Builder(serviceLocator, authn);
   }

    /**
     * Creates a new builder for building Builder instances.
     *
     * @param serviceLocator
     *           Data member of serviceLocator
     * @param authn
     *           Data member of authn.
     */
   public static Builder fromLocator(
           ServiceLocator serviceLocator,
           AuthenticationTokenSource authn)
   {
      assert serviceLocator != null;
      assert authn != null;

      // The single-domain token source is wrapped so that every SSO domain asked for gets the same
      // token and confirmation key.
      return new Builder(serviceLocator, new FixedMultiSsoDomainAuthenticationTokenSource(authn));
   }

    /**
     * Builder class for VcenterDataProviders.
     */
    public static final class Builder {
        private final ServiceLocator _serviceLocator;
        private final MultiSsoDomainAuthenticationTokenSource _authn;
        /**
         * Every optional setting stays null until its setter is called; connect then substitutes a
         * default for each, except this map and the local SSO domain, which are passed on as null.
         */
        private Map<String, IdentifiableServiceInstance> _vpxdInstanceIdByNode;

        private Collection<VcenterDataProviderFactory> _providerFactories;

        private ExecutorService _executorService;

        private VmomiDataProviderConfig _vmomiCfg = null;
        private VapiDataProviderConfig _vapiCfg = null;
        private QuerySchemaCache _schemaCache = null;

        private OperationThresholdConfig _thresholdConfig = null;

        private SsoDomain _localSsoDomain = null;

        private Builder(ServiceLocator serviceLocator,
                MultiSsoDomainAuthenticationTokenSource authn) {
            assert serviceLocator != null;
            assert authn != null;

            _serviceLocator = serviceLocator;
            _authn = authn;
        }

        /**
         * Sets the vpxdInstanceIdByNode property.
         *
         * @param vpxdInstanceIdByNode
         *           Data member of vpxdInstanceIdByNode.
         *
         * @return this builder.
         */
        public Builder withVpxdInstanceIdByNodeMap(
                Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode) {
            // Stored as given; when non-null, getConnections uses it instead of discovering a VC
            // instance per node from the vpxd endpoints.
            _vpxdInstanceIdByNode = vpxdInstanceIdByNode;
            return this;
        }

        /**
         * Sets the providerFactories property.
         *
         * @param providerFactories
         *           Data member of providerFactories.
         *
         * @return this builder.
         */
        public Builder withProviderFactories(
                Collection<VcenterDataProviderFactory> providerFactories) {
            // Left null or set empty, no factory-made providers are created and
            // createFactoryMadeProviders returns early.
            _providerFactories = providerFactories;
            return this;
        }

        /**
         * Sets the executor property.
         *
         * @param executorService
         *           Data member of executor.
         *
         * @return this builder.
         */
        public Builder withExecutor(ExecutorService executorService) {
            // When set, connect creates no executor of its own and this instance is used by every
            // adapter and federation it builds.
            _executorService = executorService;
            return this;
        }

        /**
         * Sets the vmomiCfg property.
         *
         * @param vmomiCfg
         *           Data member of vmomiCfg.
         *
         * @return this builder.
         */
        public Builder withVmomiDataProviderConfig(VmomiDataProviderConfig vmomiCfg) {
            // When left unset, connect builds a config with a default EVDATIX context and a new
            // shared HTTP configuration factory.
            _vmomiCfg = vmomiCfg;
            return this;
        }

        /**
         * Sets the vapiCfg property.
         *
         * @param vapiCfg
         *           Data member of vapiCfg.
         *
         * @return this builder.
         */
        public Builder withVapiDataProviderConfig(VapiDataProviderConfig vapiCfg) {
            // When left unset, connect builds a config around a new shared protocol connection
            // factory.
            _vapiCfg = vapiCfg;
            return this;
        }

        /**
         * Sets the schemaCache property.
         *
         * @param schemaCache
         *           Data member of schemaCache.
         *
         * @return this builder.
         */
        public Builder withQuerySchemaCache(QuerySchemaCache schemaCache) {
            // When left unset, connect uses a no-op cache from QuerySchemaCacheFactory.
            _schemaCache = schemaCache;
            return this;
        }

        /**
         * Sets the thresholdConfig property.
         *
         * @param thresholdConfig
         *           Data member of thresholdConfig.
         *
         * @return this builder.
         */
        public Builder withProviderOperationThreshold(OperationThresholdConfig thresholdConfig) {
            // When this is never called, connect uses thresholds built from an empty
            // OperationThresholdConfig builder.
            assert thresholdConfig != null;
            _thresholdConfig = thresholdConfig;
            return this;
        }

        /**
         * Sets the local SSO domain property of this service - the one against which it is authenticated.
         *
         * @param localSsoDomain
         *           Data member of localSsoDomain.
         *
         * @return this builder.
         */
        public Builder withLocalSsoDomain(SsoDomain localSsoDomain) {
            // Only read when choosing the tagging endpoint for tag and category data; it may stay
            // null.
            _localSsoDomain = localSsoDomain;
            return this;
        }

        /**
         * Connects to the federated data providers and returns the created
         * connection.
         *
         * @return the created composite connection containing all connected
         *         data providers.
         */
        public CompositeDataProviderConnection connect() {
            // Without a caller-supplied executor, a new single-thread executor is created for this
            // connect call and used by every federation it builds. Closing the connection does not
            // shut it down, so its thread is a daemon: it does not keep the JVM running.
            ExecutorService executorToUse = _executorService != null ? _executorService
                    : Executors.newSingleThreadExecutor(new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable runnable) {
                            // Delegating to the default factory keeps its thread naming and
                            // settings, and only the daemon flag is changed below.
                            Thread thread = Executors.defaultThreadFactory().newThread(runnable);
                            thread.setDaemon(true);
                            return thread;
                        }
                    });
            // Defaults live in local variables and the builder fields are never updated, so each
            // connect call on the same builder creates fresh defaults, including a new executor.
            OperationThresholdConfig thresholdConfigToUse = _thresholdConfig != null ? _thresholdConfig
                    : OperationThresholdConfig.Builder.create().build();

            VmomiDataProviderConfig vmomiCfgToUse = _vmomiCfg;
            if (vmomiCfgToUse == null) {
                // Without a VMOMI configuration, a default EVDATIX context and a new shared HTTP
                // configuration factory are created for this call.
                VmodlContext evdatixContext = VlsiClientUtil.createDefaultEvdatixContext();
                SharedHttpConfigurationFactory httpConfigFactory = new SharedHttpConfigurationFactory();
                vmomiCfgToUse = VmomiDataProviderConfig.Builder
                        .create().withHttpConfigurationFactory(httpConfigFactory)
                        .withEvdatixContext(evdatixContext).build();
            }

            VapiDataProviderConfig vapiCfgToUse = _vapiCfg;
            if (vapiCfgToUse == null) {
                VapiProtocolConnectionFactory vapiConnFactory = new SharedProtocolConnectionFactory();
                vapiCfgToUse = VapiDataProviderConfig.Builder
                        .create().withVapiConnectionFactory(vapiConnFactory).build();
            }

            // The empty list makes createFactoryMadeProviders log and return without looking at VC
            // versions.
            Collection<VcenterDataProviderFactory> providerFactoriesToUse =
                    _providerFactories != null ? _providerFactories : Collections.<VcenterDataProviderFactory>emptyList();
            QuerySchemaCache schemaCacheToUse = _schemaCache != null ? _schemaCache :
                    QuerySchemaCacheFactory.createNoOpCache();

            // A new VcenterDataProviders is built per connect, so all shared state of one call
            // lives in this instance.
            VcenterDataProviders providers = new VcenterDataProviders(
                    _serviceLocator, _vpxdInstanceIdByNode, providerFactoriesToUse, executorToUse, thresholdConfigToUse,
                    vmomiCfgToUse, vapiCfgToUse, schemaCacheToUse, _localSsoDomain);

            // Any RuntimeException thrown here has already had the partially opened connections
            // closed by getConnections.
            Collection<DataProviderConnection> connections = providers.getConnections(_authn);

            return new CompositeDataProviderConnection(connections);
        }
    }

    /**
     * Produces at most one federation per factory, and only for factories that returned a provider
     * for at least one supported VC; returns an empty list when there are no factories or no
     * supported VC.
     */
    private Collection<DataProvider> createFactoryMadeProviders(Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode) {
        if (_providerFactories.isEmpty()) {
            logger.info("No data provider factories found");
            return Collections.<DataProvider>emptyList();
        }

        // Only VCs with a supported version take part; if all are old or versionless, no factory
        // is called at all.
        Set<String> vcGuids = getVcGuids(vpxdInstanceIdByNode);
        if (vcGuids.isEmpty()) {
            logger.info(
                    "No VC servers found. Will not create data providers " +
                    "via data provider factories.");
            return Collections.<DataProvider>emptyList();
        }
        logger.info(
                "Creating data providers via data provider factories for " +
                "VC servers: {}", vcGuids);

        // At most one federated provider is produced per factory, each spanning all supported VCs
        // for which the factory created a provider.
        List<DataProvider> federations = new ArrayList<>(_providerFactories.size());
        for (VcenterDataProviderFactory providerFactory : _providerFactories) {
            DataProvider federation = federateFactoryMadeProviders(providerFactory, vcGuids);
            // A null result means the factory produced no provider for any VC, and it is left out.
            if (federation != null) {
                federations.add(federation);
            }
        }
        return federations;
    }

    /**
     * Collects the instance UUIDs of VCs whose version is non-null and supported; a set is used so
     * that two nodes reporting the same UUID yield one GUID. Example: three nodes, two supported
     * with distinct UUIDs and one with a null version, give a set of two GUIDs and one debug line.
     */
    private Set<String> getVcGuids(Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode) {
        Set<String> vcGuids = new HashSet<>();
        for (Entry<String, IdentifiableServiceInstance> e : vpxdInstanceIdByNode.entrySet()) {
            IdentifiableServiceInstance vc = e.getValue();
            String version = vc.getVersion();
            String vcGuid = vc.getServiceInstanceUuid();
            // The null test comes first so that isSupportedVersion is never called with null.
            if ((version != null) && ServiceEndpointDiscovery.isSupportedVersion(version)) {
                vcGuids.add(vcGuid);
            } else {
                logger.debug(
                        "Ignoring old VC {} with version {}", vcGuid, version);
            }
        }
        return vcGuids;
    }

    /**
     * Asks the factory for one provider per VC GUID, profiles each and federates those that exist;
     * returns null when the factory gave nothing for every VC, so the caller skips this factory.
     */
    private DataProvider federateFactoryMadeProviders(
            VcenterDataProviderFactory providerFactory, Set<String> vcGuids) {
        assert providerFactory != null;
        assert !vcGuids.isEmpty();
        List<FederatedProviderInfo> nodes = new ArrayList<>(vcGuids.size());

        // Every node of this factory shares one schema cache key, the factory's simple class name.
        String cacheKey = providerFactory.getClass().getSimpleName();

        for (String vcGuid : vcGuids) {
            DataProvider dataProvider = providerForVc(providerFactory, vcGuid);
            if (dataProvider == null) {
                // The error has been logged. Don't create a federated provider
                // for such vcenter.
                continue;
            }
            // Each node is named by the provider's toString and bound to the VC GUID it was
            // created for.
            FederatedProviderInfo node = new FederatedProviderInfo(
                    dataProvider.toString(), vcGuid, cacheKey, profileProvider(dataProvider));
            nodes.add(node);
        }
        if (nodes.isEmpty()) {
            return null;
        }
        return federateFactoryMadeProviders(nodes);
    }

    /**
     * Returns null both when the factory throws a RuntimeException and when it returns null,
     * logging an error in either case, so one failing VC does not stop providers for the other
     * VCs.
     */
    private DataProvider providerForVc(
            VcenterDataProviderFactory providerFactory, String vcGuid) {
        assert providerFactory != null;
        assert vcGuid != null;
        DataProvider dataProvider = null;
        try {
            dataProvider = providerFactory.getDataProviderForVcenter(vcGuid);
        } catch (RuntimeException ex) {
            logger.error(
                    "Failed to create data provider via factory '{}' for VC '{}'",
                    new Object[]{providerFactory.getClass(), vcGuid, ex});
            return null;
        }

        if (dataProvider == null) {
            logger.error(
                    "No data provider via factory '{}' for VC '{}'",
                    providerFactory.getClass(), vcGuid);
        } else {
            logger.debug(
                    "Created data provider for VC '{}' : '{}'", vcGuid, dataProvider);
        }
        return dataProvider;
    }

    /**
     * Factory-made providers are routed by instance UUID first, then by EVDATIX1 model key and
     * EVDATIX1 foreign key; tasks run on the shared executor with the LENIENT error handling
     * policy.
     */
    private DataProvider federateFactoryMadeProviders(List<FederatedProviderInfo> nodes) {
        assert nodes != null;
        assert !nodes.isEmpty();

        QueryRouter queryRouter = new RouterChain(
                new InstanceUuidRouter(),
                new Evdatix1ModelKeyRouter(),
                new Evdatix1ForeignKeyRouter());
        TaskExecutor taskExecutor = new TaskExecutor(
                _executorService,
                ErrorHandlingPolicy.LENIENT);

        // FederationConnection.create returns a provider directly, so unlike
        // FederationDataProvider no separate connect step or token source is needed.
        return FederationConnection.create(
                queryRouter, taskExecutor, _schemaCache, nodes);
    }

    /**
     * Wraps each factory-made federation in a connection whose close does nothing, so neither the
     * cleanup in getConnections nor closing the composite affects these providers.
     */
    private Collection<DataProviderConnection> connectFactoryMadeProviders(Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode) {
        Collection<DataProvider> dataProviders =
                createFactoryMadeProviders(vpxdInstanceIdByNode);
        List<DataProviderConnection> connections =
                new ArrayList<>(dataProviders.size());
        for (final DataProvider dp : dataProviders) {
            connections.add(new DataProviderConnection() {
                @Override
                public void close() throws Exception {
                    // Factory-made data providers are not disconnected.
                }

                @Override
                public DataProvider getDataProvider() {
                    return dp;
                }

                @Override
                public String toString() {
                    return dp.toString();
                }
            });
        }
        return connections;
    }

    /**
     * Order matters: tag associations are connected first because their providers are handed to
     * the VC and CLS adapters, which are created next and connected together; tags and
     * factory-made providers come last.
     */
    private Collection<DataProviderConnection> getConnections(
            MultiSsoDomainAuthenticationTokenSource authn) {
        // One lookup returns all data provider endpoints, which are then split into VC and CLS
        // endpoints by provider type.
        Collection<ServiceEndpointInfo> providerEndpoints = findDataProviderEndpoints(_serviceLocator);

        Collection<ServiceEndpointInfo> vpxdEndpoints = ServiceEndpointDiscovery
                .filterByServiceType(providerEndpoints, PROVIDER_TYPE_VC);
        Collection<ServiceEndpointInfo> clsEndpoints = ServiceEndpointDiscovery
                .filterByServiceType(providerEndpoints, PROVIDER_TYPE_CLS);

        // The caller's map wins; otherwise a VC instance is discovered per node from the vpxd
        // endpoints using the EVDATIX context and VLSI HTTP configuration factory.
        Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode =
                _vpxdInstanceIdByNode != null
                        ? _vpxdInstanceIdByNode
                        : ServiceEndpointDiscovery.createVpxdInstanceIdPerNode(
                        vpxdEndpoints, _vmomiCfg.getEvdatixContext(),
                        _vmomiCfg.getVlsiHttpConfigFactory());

        // Lookup failures are absorbed by findTaggingEndpoints, so an error here only means empty
        // tagging data, never a failed connect.
        Collection<ServiceEndpointInfo> taggingEndpoints = findTaggingEndpoints(_serviceLocator);

        List<FederationDataProvider> federatedProviders = new ArrayList<>();
        List<DataProviderConnection> connections = new ArrayList<>();

        // Must connect the tag association - it is needed from other providers
        FederationDataProvider tagAssociationFederationProvider = addTagAssociationDataProviders(
                taggingEndpoints, vpxdInstanceIdByNode);
        // Kept outside the try: it returns null when there are no supported tagging endpoints or
        // its connection fails, and in that case the adapters get no tag association provider; on
        // success its connection is first in the list.
        FederationConnection tagAssociationFederatedDataProvider =
                connectFederationDataProvider(connections, tagAssociationFederationProvider, authn);

        // Everything below runs with the tag association connection already in the list, so a
        // failure closes it too.
        try {
            addVpxdProviders(federatedProviders, vpxdEndpoints, vpxdInstanceIdByNode,
                    tagAssociationFederatedDataProvider);
            addCustomFieldProviders(vpxdInstanceIdByNode, federatedProviders, authn);
            addClsProviders(federatedProviders, clsEndpoints, vpxdInstanceIdByNode, tagAssociationFederatedDataProvider);

            // Federations are connected in the order they were added, VC then custom fields then
            // CLS; a failing one is logged and skipped rather than aborting the rest.
            connections.addAll(connectFederationDataProviders(federatedProviders, authn));
            // A login failure on the tagging endpoint propagates here and triggers the cleanup
            // below.
            connections.addAll(connectTagDataProviders(authn, taggingEndpoints, vpxdInstanceIdByNode));
            connections.addAll(connectFactoryMadeProviders(vpxdInstanceIdByNode));
        } catch (RuntimeException ex) {
            closeConnections(connections);
            throw ex;
        }

        // Callers get a read-only view; the composite connection is built over it.
        return Collections.unmodifiableList(connections);
    }

    /**
     * Each close failure is logged and the loop continues, so one failing connection does not keep
     * the rest open.
     */
    private static void closeConnections(List<DataProviderConnection> connections) {
        for (DataProviderConnection connection : connections) {
            try {
                connection.close();
            } catch (Exception e) {
                logger.warn("Failed to close data provider connection '{}'", connection, e);
            }
        }
    }

    /**
     * Builds the key "serviceType:version:build", used as the service type and version of an
     * adapter; e.g. type "T", version "1.0" and build "42" give "T:1.0:42", and a null version or
     * build appears as "null" by string concatenation.
     */
    private static String getServiceTypeAndVersion(
            ServiceEndpointInfo endpointInfo,
            IdentifiableServiceInstance vpxdInstanceId) {
        assert endpointInfo != null;
        assert vpxdInstanceId != null;

        String serviceType = endpointInfo.getServiceType();
        String vpxdVersion = vpxdInstanceId.getVersion();
        String vpxdBuild = vpxdInstanceId.getBuild();
        String serviceTypeAndVersion = serviceType + ":" + vpxdVersion + ":"
                + vpxdBuild;
        return serviceTypeAndVersion;
    }

    /**
     * Finds all data provider endpoints, including VC and CLS.
     */
    private static Collection<ServiceEndpointInfo> findDataProviderEndpoints(
            ServiceLocator serviceLocator) {
        assert serviceLocator != null;

        // Only the service type is given; the other three arguments are passed as null.
        Collection<ServiceEndpointInfo> endpointInfos = serviceLocator.findServiceEndpoints(
                null, null, ENDPOINT_DATA_PROVIDER, null);
        return endpointInfos;
    }

    /**
     * Returns a collection of federated instances for each one provided
     * endpoint.
     */
    private List<FederatedInstanceInfo> getFederatedInfos(
            Collection<ServiceEndpointInfo> endpoints,
            Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode,
            FederationConnection tagAssociationFederatedDataProvider) {

        Collection<ServiceEndpointInfo> nonLegacyEndpoints = ServiceEndpointDiscovery
                .onlySupported(endpoints, vpxdInstanceIdByNode);

        List<FederatedInstanceInfo> federatedInstances = new ArrayList<>(
                nonLegacyEndpoints.size());
        for (ServiceEndpointInfo endpoint : nonLegacyEndpoints) {
            String nodeId = endpoint.getNodeId();
            if (nodeId == null) {
                logger.error(
                        "No nodeId was discovered for endpoint [service = {}, "
                                + "url = {}]. The data provider at this endpoint "
                                + "will not be connected.",
                        endpoint.getServiceType(), endpoint.getUrl());
                continue;
            }

            // The map must hold an entry for this node: a missing one fails the assertion in
            // getServiceTypeAndVersion or throws a NullPointerException when its UUID is read.
            IdentifiableServiceInstance vpxdInstanceId = vpxdInstanceIdByNode
                    .get(nodeId);

            String serviceTypeAndVersion = getServiceTypeAndVersion(endpoint,
                    vpxdInstanceId);

            // Connect TagAssociations with the corresponding server
            DataProvider tagAssociationDataProvider = tagAssociationFederatedDataProvider == null
                    ? null
                    : tagAssociationFederatedDataProvider.getProviderByInstanceUuid(vpxdInstanceId.getServiceInstanceUuid());

            // An unknown endpoint protocol throws IllegalArgumentException here, which escapes
            // getConnections after its cleanup.
            DataProviderConnector dataProvider = createProviderForEndpoint(
                    endpoint, serviceTypeAndVersion, tagAssociationDataProvider,
                    // Set the UUID
                    vpxdInstanceId.getServiceInstanceUuid());

            logger.debug(
                    "Created data adapter for data provider of type '{}' "
                            + "at {}", endpoint.getServiceType(),
                    endpoint.getUrl());
            // The mnemonic name has the form "serviceType@url", which identifies the instance in
            // federation logs and messages.
            String mnemonicName = endpoint.getServiceType() + "@"
                    + endpoint.getUrl();
            IdentifiableServiceInstance instanceId = vpxdInstanceIdByNode
                    .get(nodeId);
            federatedInstances.add(new FederatedInstanceInfo(mnemonicName,
                    instanceId, serviceTypeAndVersion, dataProvider,
                    endpoint.getSsoDomain()));
        }

        return federatedInstances;
    }

    /**
     * Picks the adapter by the endpoint protocol string; the server GUID is passed on only to vAPI
     * adapters.
     */
    private DataProviderConnector createProviderForEndpoint(
            ServiceEndpointInfo endpointInfo, String serviceTypeAndVersion,
            DataProvider tagAssociationDataProvider, String serverGuid) {
        assert endpointInfo != null;
        assert serviceTypeAndVersion != null;

        String protocolName = endpointInfo.getEndpointProtocol();
        // A null protocol makes the String switch throw a NullPointerException before any case is
        // tried.
        switch (protocolName) {
        case "vmomi":
            return createVmomiAdapter(endpointInfo, serviceTypeAndVersion,
                    tagAssociationDataProvider);
        case "vapi.json.https":
        case "vapi.json.http":
            return createVapiAdapter(endpointInfo, serviceTypeAndVersion,
                    tagAssociationDataProvider, serverGuid);
        default:
            throw new IllegalArgumentException(String.format(
                    "Data provider endpoint '%s' has unknown protocol '%s'",
                    endpointInfo.getUrl(), protocolName));
        }
    }

    /**
     * The raw VMOMI provider is profiled first and then extended with aggregated models,
     * relationship inversions and the schema cache, so profiling measures the provider beneath the
     * extension layer.
     */
    private DataProviderConnector createVmomiAdapter(
            ServiceEndpointInfo endpoint, String serviceTypeAndVersion,
            DataProvider tagAssociationDataProvider) {
        URI url = endpoint.getUrl();
        KeyStore trustStore = endpoint.getTrustStore();
        VmomiAuthenticator authenticator = _vmomiCfg.getAuthenticatorFactory()
                .getAuthenticator(endpoint);
        // The endpoint's trust store, thumbprint and digest algorithm, together with its VC
        // EVDATIX version, are passed straight to the provider.
        DataProviderConnector vmomiProvider = new VmomiDataProvider(_vmomiCfg, tagAssociationDataProvider,
                url, trustStore, endpoint.getThumbprint(),
                endpoint.getThumbprintDigestAlgorithm(), authenticator,
                _schemaCache, serviceTypeAndVersion, _executorService, endpoint.getVcEvdatixVersion());
        DataProviderConnector extended = ExtensionDataProviderConnector
                .extendVmomi(profileConnector(vmomiProvider),
                             _aggregatedModelLookup, _executorService,
                             _relationshipInversions, _schemaCache,
                             serviceTypeAndVersion);
        return extended;
    }

    /**
     * Builds a vAPI provider with the endpoint's authenticator and tag association provider,
     * profiles it and extends it with the shared custom property repositories and schema cache.
     */
    private DataProviderConnector createVapiAdapter(
            ServiceEndpointInfo endpoint, String serviceTypeAndVersion,
            DataProvider tagAssociationDataProvider, String serverGuid) {
        VapiAuthenticator authenticator = _vapiCfg.getAuthenticatorFactory()
                .getAuthenticator(endpoint);
        VapiDataProvider vapiProvider = new VapiDataProvider(endpoint.getUrl(),
                endpoint.getTrustStore(), _vapiCfg, authenticator,
                tagAssociationDataProvider, serverGuid, false);
        DataProviderConnector extended = ExtensionDataProviderConnector
                .extendVapi(profileConnector(vapiProvider),
                            _vapiCustomPropRepositories, _schemaCache,
                            serviceTypeAndVersion);
        return extended;
    }

    /**
     * Adds nothing when no VC endpoint yields an adapter. With one VC only instance UUID routing
     * is used; with two or more, EVDATIX1 model key and foreign key routers follow it in a chain.
     */
    private void addVpxdProviders(
            List<FederationDataProvider> providers,
            Collection<ServiceEndpointInfo> vpxdEndpoints,
            Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode,
            FederationConnection tagAssociationFederatedDataProvider) {
        List<FederatedInstanceInfo> federatedInstances = getFederatedInfos(
                vpxdEndpoints, vpxdInstanceIdByNode, tagAssociationFederatedDataProvider);
        if (federatedInstances.isEmpty()) {
            logger.info("No VC data provider API endpoints found. VC data provider"
                    + " will not be available.");
            return;
        }

        QueryRouter queryRouter;
        if (federatedInstances.size() > 1) {
            queryRouter = new RouterChain(new InstanceUuidRouter(),
                    new Evdatix1ModelKeyRouter(),
                    new Evdatix1ForeignKeyRouter());
        } else {
            queryRouter = new InstanceUuidRouter();
        }
        providers.add(federateConnector(queryRouter, federatedInstances));
    }

    /**
     * CLS adapters are federated with instance UUID routing alone, whatever their count.
     */
    private void addClsProviders(List<FederationDataProvider> providers,
            Collection<ServiceEndpointInfo> clsEndpoints,
            Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode,
            FederationConnection tagAssociationFederatedDataProvider) {
        List<FederatedInstanceInfo> federatedInstances = getFederatedInfos(
                clsEndpoints, vpxdInstanceIdByNode, tagAssociationFederatedDataProvider);
        if (federatedInstances.isEmpty()) {
            logger.info(
                    "No CLS data provider API endpoints found. CLS data " +
                    "provider will not be available.");
            return;
        }

        QueryRouter queryRouter = new InstanceUuidRouter();
        providers.add(federateConnector(queryRouter, federatedInstances));
    }

    /**
     * Chooses one endpoint for tag and category data, opens a vAPI connection, logs in with a
     * token for that endpoint's SSO domain, and returns one connection whose close disconnects it;
     * with no endpoint chosen the result is empty.
     */
    private Collection<DataProviderConnection> connectTagDataProviders(
            MultiSsoDomainAuthenticationTokenSource authn,
            Collection<ServiceEndpointInfo> taggingServiceEndpoints,
            Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode) {
        ServiceEndpointInfo taggingEndpoint = TaggingDiscovery
                .chooseEndpointForTagAndCategoryData(taggingServiceEndpoints,
                                                     vpxdInstanceIdByNode, _localSsoDomain);
        if (taggingEndpoint == null) {
            logger.info("No Tagging API endpoints found. Tags will not be available.");
            return Collections.emptyList();
        }

        String nodeId = taggingEndpoint.getNodeId();
        IdentifiableServiceInstance vpxdInstanceId = vpxdInstanceIdByNode
                .get(nodeId);

        // Without a known VC instance the endpoint host is used in place of
        // the version.
        String serviceTypeAndVersion = null;
        if (vpxdInstanceId != null) {
            serviceTypeAndVersion = getServiceTypeAndVersion(taggingEndpoint, vpxdInstanceId);
        } else {
            // With no VC known for the node the key becomes "unknownVersion:" followed by the
            // endpoint's host name.
            serviceTypeAndVersion = "unknownVersion:" + taggingEndpoint.getUrl().getHost();
        }

        // The connection is opened before login so that it can be disconnected if login throws.
        ProtocolConnection connection = _vapiCfg.getVApiConnectionFactory()
                .connect(taggingEndpoint.getUrl(),
                         taggingEndpoint.getTrustStore());

        VapiAuthenticator authenticator = new TaggingVapiAuthenticator(
                _vapiCfg.getVApiConnectionFactory(), taggingEndpoint.getUrl(),
                taggingEndpoint.getTrustStore());
        // The token source is bound to the tagging endpoint's SSO domain, so the login gets the
        // token of that domain.
        AuthenticationTokenSource tokenSource =
                new SingleSsoDomainAuthenticationTokenSource(authn, taggingEndpoint.getSsoDomain());
        VapiSession session;
        try {
            session = authenticator.login(tokenSource);
        } catch (RuntimeException ex) {
            // Disconnecting before rethrowing keeps the protocol connection from staying open; the
            // exception then reaches the cleanup in getConnections.
            connection.disconnect();
            throw ex;
        }

        ApiProvider apiProvider = new SessionAwareApiProvider(
                connection.getApiProvider(), session, taggingEndpoint.getUrl());
        if (apiProvider == null) {
            logger.error(
                    "No Tag vApi connection is established to endpoint: {}. " +
                    "Tags will not be available.", taggingEndpoint.getUrl());
            return Collections.emptyList();
        }

        // Wrapping the protocol connection's API provider with the session makes the tag
        // provider's calls use the session obtained above.
        DataProvider tagProvider = TagDataProvider.create(apiProvider,
                taggingEndpoint.getUrl(), serviceTypeAndVersion, _schemaCache);

        String taggingCacheKey = "Tags";
        // The tag provider is profiled and then cached under the fixed key "Tags", whichever
        // endpoint was chosen.
        DataProvider tagging = QuerySchemaCacheDecorator.cacheProvider(
                profileProvider(tagProvider), taggingCacheKey, _schemaCache);

        logger.debug("Successfully established connection for tag and category data at {}",
                     taggingEndpoint.getUrl());
        // toConnection ties close of the returned connection to disconnecting the protocol
        // connection opened above.
        return Collections.singletonList(toConnection(tagging, connection));
    }

    /**
     * Tag associations work differently than the other data provides -
     * they connect data from all servers instead of just one.
     */
    private FederationDataProvider addTagAssociationDataProviders(
            Collection<ServiceEndpointInfo> taggingServiceEndpoints,
            Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode) {
        // Returns null instead of an empty federation when no tagging endpoint is supported, which
        // makes connectFederationDataProvider skip it.
        Collection<ServiceEndpointInfo> supportedEndpoints =
                ServiceEndpointDiscovery.onlySupported(
                        taggingServiceEndpoints, vpxdInstanceIdByNode);

        if (supportedEndpoints.isEmpty()) {
            logger.info("No Tagging API endpoints found. Tag associations will not be available.");
            return null;
        }

        List<FederatedInstanceInfo> associationProviderInfos = new ArrayList<>();
        for (ServiceEndpointInfo endpointInfo : supportedEndpoints) {
            // One connector is created per tagging endpoint; it is not connected here but when the
            // federation is connected with the caller's token source.
            DataProviderConnector associationProvider =
                    new TagAssociationDataProvider(
                            _vapiCfg.getVApiConnectionFactory(),
                            _vapiCfg.getTaggableEntityReferenceConverter(),
                            endpointInfo.getUrl(), endpointInfo.getTrustStore());

            String nodeId = endpointInfo.getNodeId();
            IdentifiableServiceInstance vpxdInstanceId = vpxdInstanceIdByNode.get(nodeId);
            // All tag association instances share the fixed service type and version
            // "TagAssociations", unlike other adapters, which use the VC version and build.
            FederatedInstanceInfo instanceInfo = new FederatedInstanceInfo(
                    "TagAssociations@" + endpointInfo.getUrl(),
                    vpxdInstanceId,
                    "TagAssociations", profileConnector(associationProvider),
                    endpointInfo.getSsoDomain());
            associationProviderInfos.add(instanceInfo);
            logger.debug("Created data adapter for tag association data at {}",
                         endpointInfo.getUrl());
        }

        // Tag associations span all servers, so besides instance UUID routing they need both
        // dynamic-id and EVDATIX1 foreign-key routing to reach the server that owns an entity.
        QueryRouter router = new RouterChain(
                new InstanceUuidRouter(),
                new DynamicIdForeignKeyRouter(),
                new Evdatix1ForeignKeyRouter());
        // The returned federation is not yet connected; getConnections connects it before any
        // other provider is built.
        return federateConnector(router, associationProviderInfos);
    }

    /**
     * Uses its own lookup of VIM API endpoints, keeps the supported ones and builds one custom
     * field connector per VC, federated with instance UUID routing; nothing is added when none are
     * supported.
     */
    private void addCustomFieldProviders(
            Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode,
            Collection<FederationDataProvider> providers, MultiSsoDomainAuthenticationTokenSource authn) {
        Collection<ServiceEndpointInfo> vcEndpoints = ServiceEndpointDiscovery
                .findVcEndpoints(_serviceLocator);
        vcEndpoints = ServiceEndpointDiscovery.onlySupported(vcEndpoints,
                vpxdInstanceIdByNode);

        if (vcEndpoints.isEmpty()) {
            logger.info("No VIM API endpoints found. Custom fields will not "
                    + "be available.");
            return;
        }

        List<FederatedInstanceInfo> instanceInfos = new ArrayList<>();
        for (ServiceEndpointInfo endpointInfo : vcEndpoints) {
            VmomiAuthenticator authenticator =
                    _vmomiCfg.getAuthenticatorFactory().getAuthenticator(endpointInfo);
            // Each connector gets the EVDATIX context and VLSI HTTP factory, the endpoint's trust
            // data and service UUID, and a VMOMI authenticator for that endpoint.
            DataProviderConnector customFieldProvider = new CustomFieldDataProviderConnector(
                    _vmomiCfg.getEvdatixContext(), _vmomiCfg
                            .getVlsiHttpConfigFactory(),
                    endpointInfo.getUrl(), endpointInfo.getTrustStore(),
                    endpointInfo.getThumbprint(),
                    endpointInfo.getThumbprintDigestAlgorithm(),
                    endpointInfo.getServiceUuid(), authenticator);

            String nodeId = endpointInfo.getNodeId();
            // Looked up by node ID, as for the other adapters.
            IdentifiableServiceInstance fakeInstanceId = vpxdInstanceIdByNode
                    .get(nodeId);

            FederatedInstanceInfo instanceInfo = new FederatedInstanceInfo(
                    "CustomFields@" + endpointInfo.getUrl(), fakeInstanceId,
                    "CustomFields",
                    profileConnector(customFieldProvider),
                    endpointInfo.getSsoDomain());
            instanceInfos.add(instanceInfo);
            logger.debug(
                    "Created data adapter for custom fields data at {}",
                    endpointInfo.getUrl());
        }
        providers.add(federateConnector(new InstanceUuidRouter(), instanceInfos));
    }

    /**
     * Catches any Exception, checked or unchecked, and returns an empty list, so tag associations
     * and tag data then both report that they are unavailable instead of failing the connect.
     */
    private Collection<ServiceEndpointInfo> findTaggingEndpoints(
            ServiceLocator serviceLocator) {
        try {
            Collection<ServiceEndpointInfo> taggingEndpoints =
                    TaggingDiscovery.findTaggingEndpoints(_serviceLocator);
            return taggingEndpoints;
        } catch (Exception e) {
            logger.warn(
                    "Exception caught while finding Tagging endpoints. Tagging"
                            + " data will not be available.", e);
            return Collections.emptyList();
        }
    }

    /**
     * Wraps a connector in a profiler driven by the whole threshold config.
     */
    private DataProviderConnector profileConnector(DataProviderConnector providerConnector) {
        return DataProviderProfilerFactory.profileConnector(providerConnector, _thresholdConfig);
    }

    /**
     * Plain providers get a profiler that uses only the operation threshold from the config.
     */
    private DataProvider profileProvider(DataProvider provider) {
        return DataProviderProfilerFactory.profileProvider(provider, _thresholdConfig.getOperationThreshold());
    }

    private DataProviderConnector cacheConnector(DataProviderConnector connector, String key) {
        return QuerySchemaCacheDecorator.cacheConnector(connector, key, _schemaCache);
    }

    /**
     * Builds an unconnected federation over the given instances with the shared executor and
     * schema cache; connecting it later takes a token source.
     */
    private FederationDataProvider federateConnector(
            QueryRouter router,
            Collection<FederatedInstanceInfo> instanceInfos) {
        return new FederationDataProvider(router, _executorService, _schemaCache, instanceInfos);
    }

    /**
     * Connectors whose connection fails are logged and skipped, so the result can hold fewer
     * connections than there were connectors.
     */
    private static Collection<DataProviderConnection> connectFederationDataProviders(
            Collection<FederationDataProvider> connectors,
            MultiSsoDomainAuthenticationTokenSource authn) {
        assert connectors != null;
        assert authn != null;

        List<DataProviderConnection> connections =
                new ArrayList<>(connectors.size());
        for (FederationDataProvider connector : connectors) {
            connectFederationDataProvider(connections, connector, authn);
        }
        return connections;
    }

    private static FederationConnection connectFederationDataProvider(List<DataProviderConnection> connections,
                                                                      FederationDataProvider connector,
                                                                      MultiSsoDomainAuthenticationTokenSource authn) {
        // A null connector comes from addTagAssociationDataProviders when no tagging endpoint is
        // supported.
        if (connector == null) {
            return null;
        }

        try {
            FederatedDataProviderConnection connection = connector.getConnection(authn);
            // The connection is added to the caller's list before returning, so a later failure in
            // getConnections can close it.
            connections.add(connection);
            return connection.getDataProvider();
        } catch (RuntimeException ex) {
            // Only RuntimeException is caught; null is returned, so callers that need the
            // federation, such as the tag association setup, carry on without it.
            logger.error("Ignore data provider connector '{}' because it failed", connector, ex);
            // Ignore the connector
            return null;
        }
    }

    /**
     * Adapts a single-domain token source to the multi-domain interface by ignoring the domain
     * requested.
     */
    private static final class FixedMultiSsoDomainAuthenticationTokenSource implements MultiSsoDomainAuthenticationTokenSource {

        private final AuthenticationTokenSource _authn;

        public FixedMultiSsoDomainAuthenticationTokenSource(AuthenticationTokenSource authn) {
            assert authn != null;

            _authn = authn;
        }

        @Override
        public SamlToken getAuthenticationToken(SsoDomain domain) {
            // The domain argument is ignored: every domain receives the one token of the wrapped
            // source.
            return _authn.getAuthenticationToken();
        }

        @Override
        public PrivateKey getConfirmationKey() {
            return _authn.getConfirmationKey();
        }
    }

    /**
     * Wraps a provider with a connection whose close disconnects the given protocol connection and
     * whose toString is the provider's.
     */
    private static DataProviderConnection toConnection(final DataProvider provider, final ProtocolConnection connection) {
        assert provider != null;

        return new DataProviderConnection() {

            @Override
            public void close() throws Exception {
                connection.disconnect();
            }

            @Override
            public DataProvider getDataProvider() {
                return provider;
            }

            @Override
            public String toString() {
                return provider.toString();
            }
        };
    }
}
