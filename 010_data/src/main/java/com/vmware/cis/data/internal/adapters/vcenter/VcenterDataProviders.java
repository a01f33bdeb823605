/*
 * Builds the data provider connections for a vCenter deployment from the service endpoints that a
 * ServiceEndpointsProvider reports. The Builder collects configuration, and connect() fills
 * defaults, rejects missing VMOMI or vAPI settings, constructs the class and calls getConnections.
 * getConnections resolves the vpxd instance id for each node, then runs a fixed sequence of add
 * methods, each of which groups one service's endpoints behind a QueryRouter chain that picks the
 * instance serving a query. vAPI-backed services are wrapped in FederationConnection and appended
 * as ready connections. The VMOMI-backed vpxd, custom field, SPBM and property collector groups
 * are collected as FederationDataProvider connectors and connected last with the token provider,
 * and a connector that fails there is logged and dropped. Tag association providers are built
 * first because their per-node map feeds the vpxd and ContentLibrary adapters.
 */
package com.vmware.cis.data.internal.adapters.vcenter;

import static com.vmware.cis.data.internal.adapters.federation.ServiceEndpointDiscovery.chooseEndpointForGlobalDataProvider;
import static com.vmware.cis.data.internal.adapters.federation.ServiceEndpointDiscovery.getEndpointPerNodeId;
import static com.vmware.cis.data.internal.adapters.federation.ServiceEndpointDiscovery.groupPbmEndpointsPerNodeId;
import static com.vmware.cis.data.internal.adapters.federation.ServiceEndpointDiscovery.onlySupported;

import com.vmware.cis.data.internal.adapters.customfield.CustomFieldDataProviderConnector;
import com.vmware.cis.data.internal.adapters.federation.FederationConnection;
import com.vmware.cis.data.internal.adapters.federation.FederationConnection.FederatedProviderInfo;
import com.vmware.cis.data.internal.adapters.federation.FederationDataProvider;
import com.vmware.cis.data.internal.adapters.federation.FederationDataProvider.FederatedInstanceInfo;
import com.vmware.cis.data.internal.adapters.federation.ForeignKeyRouter;
import com.vmware.cis.data.internal.adapters.federation.IdentifiableServiceInstance;
import com.vmware.cis.data.internal.adapters.federation.InstanceUuidResolver;
import com.vmware.cis.data.internal.adapters.federation.InstanceUuidRouter;
import com.vmware.cis.data.internal.adapters.federation.QueryRouter;
import com.vmware.cis.data.internal.adapters.federation.RouterChain;
import com.vmware.cis.data.internal.adapters.federation.ServiceEndpointDiscovery;
import com.vmware.cis.data.internal.adapters.federation.VersionAnalyzer;
import com.vmware.cis.data.internal.adapters.federation.Evdatix1KeyRouter;
import com.vmware.cis.data.internal.adapters.federation.Evdatix2KeyRouter;
import com.vmware.cis.data.internal.adapters.lookup.ServiceEndpointInfo;
import com.vmware.cis.data.internal.adapters.pc.PropertyCollectorDataProviderConnector;
import com.vmware.cis.data.internal.adapters.spbm.SpbmDataProviderConnector;
import com.vmware.cis.data.internal.adapters.spbm.SpbmServiceEndpointInfo;
import com.vmware.cis.data.internal.adapters.tagging.TagAssociationDataProviderFactory;
import com.vmware.cis.data.internal.adapters.tagging.TagDataProvider;
import com.vmware.cis.data.internal.adapters.vapi.VapiDataProviderConfig;
import com.vmware.cis.data.internal.adapters.vapi.impl.VapiDataProviderConnection;
import com.vmware.cis.data.internal.adapters.vapi.impl.VapiTagsFilteringDataProvider;
import com.vmware.cis.data.internal.adapters.vapi.impl.VapiValueConverterProvider;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiAuthenticator;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiDataProviderConfig;
import com.vmware.cis.data.internal.adapters.vmomi.impl.NotInSupportDataProvider;
import com.vmware.cis.data.internal.adapters.vmomi.impl.SchemaCachingDataProviderFactory;
import com.vmware.cis.data.internal.adapters.vmomi.impl.VimDataProviderConnector;
import com.vmware.cis.data.internal.provider.CompositeDataProviderConnection;
import com.vmware.cis.data.internal.provider.DataProviderConnection;
import com.vmware.cis.data.internal.provider.DataProviderConnector;
import com.vmware.cis.data.internal.provider.ext.ContentLibraryExtensionConnectionSupplier;
import com.vmware.cis.data.internal.provider.ext.WcpExtensionConnectionSupplier;
import com.vmware.cis.data.internal.provider.ext.WcpProfilePropertiesWorkarounds;
import com.vmware.cis.data.internal.provider.profiler.DataProviderProfilerFactory;
import com.vmware.cis.data.internal.provider.profiler.OperationThresholdConfig;
import com.vmware.cis.data.internal.provider.schema.QuerySchemaCache;
import com.vmware.cis.data.internal.provider.schema.QuerySchemaCacheFactory;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.cis.data.provider.feature.FeatureStates;
import com.vmware.cis.data.provider.feature.FeatureStates.FeatureState;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vcenter.apigw.api.sso.SsoDomain;
import com.vmware.vcenter.apigw.api.sso.tokenmgmt.TokenProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * vCenter data providers connector. Connects to the discovered vCenter service
 * endpoints and exposes the data providers found there.
 */
public final class VcenterDataProviders {

   private static final Logger logger = LoggerFactory.getLogger(VcenterDataProviders.class);

   //Provider names and component ids
   private static final String PROVIDER_NAME_CP = "ComputePolicy";
   /**
    * These names appear in log messages and prefix each federated provider label as name@url; the
    * WCP name also makes createVapiProvider add its WCP-specific wrapping.
    */
   private static final String PROVIDER_NAME_CONSUMPTION_DOMAINS = "ConsumptionDomains";
   private static final String PROVIDER_NAME_VCIP = "VCInfraProfiles";
   private static final String PROVIDER_NAME_WCP = "WCP";
   /**
    * Passed as the component id to the vAPI provider factory for tagging endpoints, both for tag
    * association providers and for the single global tag provider.
    */
   private static final String COMPONENT_ID_TAGGING = "com.vmware.cis.tagging";

   private final ServiceEndpointsProvider _endpoints;
   /**
    * May be null; getConnections then discovers the map from the vpxd endpoints instead of using
    * this one.
    */
   private final Map<String, IdentifiableServiceInstance> _vpxdInstanceIdByNode;
   /**
    * One executor is shared by every federation provider, VMOMI connector and SPBM connector
    * created here; this class never shuts it down.
    */
   private final ExecutorService _executorService;
   /**
    * Used to wrap connectors in profileConnector and handed to each SPBM connector.
    */
   private final OperationThresholdConfig _thresholdConfig;
   private final VmomiDataProviderConfig _vmomiCfg;
   private final VapiDataProviderConfig _vapiCfg;
   /**
    * Entries are keyed by strings from generateSchemaCacheKey, so providers with equal keys share
    * cached schemas.
    */
   private final QuerySchemaCache _schemaCache;
   /**
    * May be null; it is read only when choosing the tagging endpoint for the global tag provider.
    */
   private final SsoDomain _localSsoDomain;
   /**
    * Given to every Evdatix2KeyRouter and ForeignKeyRouter built here.
    */
   private final InstanceUuidResolver _instanceUuidResolver;
   /**
    * Built once in the constructor and reused for each tagging endpoint in
    * addTagAssociationDataProviders.
    */
   private final TagAssociationDataProviderFactory _taProviderFactory;
   private final FeatureStates _featureStates;

   /**
    * Reached only from Builder.connect, which has already substituted defaults, so just the vpxd
    * map and the SSO domain may arrive null.
    */
   private VcenterDataProviders(
         ServiceEndpointsProvider endpoints,
         Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode,
         ExecutorService executorService,
         OperationThresholdConfig thresholdConfig,
         VmomiDataProviderConfig vmomiCfg,
         VapiDataProviderConfig vapiCfg,
         QuerySchemaCache schemaCache,
         SsoDomain localSsoDomain,
         InstanceUuidResolver instanceUuidResolver,
         FeatureStates featureStates) {
      // These checks run only when the JVM has assertions enabled; with them off, a null argument
      // is stored as is.
      assert endpoints != null;
      assert executorService != null;
      assert vmomiCfg != null;
      assert vapiCfg != null;
      assert schemaCache != null;
      assert instanceUuidResolver != null;
      assert featureStates != null;
      _endpoints = endpoints;
      _vpxdInstanceIdByNode = vpxdInstanceIdByNode;
      _executorService = executorService;
      _thresholdConfig = thresholdConfig;
      _vmomiCfg = vmomiCfg;
      _vapiCfg = vapiCfg;
      _schemaCache = schemaCache;
      _localSsoDomain = localSsoDomain;
      _instanceUuidResolver = instanceUuidResolver;
      // The factory needs the schema cache and the entity reference converter of the vAPI config,
      // so it can only be built once both are known.
      _taProviderFactory =
            new TagAssociationDataProviderFactory(
                  schemaCache, vapiCfg.getTaggableEntityReferenceConverter());
      _featureStates = featureStates;
   }

   /**
    * Constructs a {@link Builder} instance for creating vCenter data provider connections.
    *
    * @param endpoints service endpoints to connect to, must not be null
    * @param tokenProvider tokenProvider to get the sso token, must not be null
    * @param featureStates feature switch states
    * @return {@link Builder} for creating-data provider connection
    */
   public static Builder forEndpoints(
         ServiceEndpointsProvider endpoints,
         TokenProvider tokenProvider,
         FeatureStates featureStates) {
      // featureStates is not checked here, but the Builder constructor asserts it.
      assert endpoints != null;
      assert tokenProvider != null;
      return new Builder(endpoints, tokenProvider, featureStates);
   }

   /**
    * Builder used to create new instances of {@link VcenterDataProviders}.
    */
   public static final class Builder {
      /**
       * These three are fixed at construction; the fields below are optional and are resolved in
       * connect().
       */
      private final ServiceEndpointsProvider _endpoints;
      private final TokenProvider _tokenProvider;
      private final FeatureStates _featureStates;

      /**
       * Stays null unless set, which makes getConnections discover vpxd instance ids from the
       * endpoints.
       */
      private Map<String, IdentifiableServiceInstance> _vpxdInstanceIdByNode;
      private ExecutorService _executorService;
      /**
       * A null VMOMI or vAPI config is accepted by the setters but makes connect() throw
       * IllegalArgumentException.
       */
      private VmomiDataProviderConfig _vmomiCfg = null;
      private VapiDataProviderConfig _vapiCfg = null;
      /**
       * A null schema cache, threshold config or resolver falls back to a default in connect(); a
       * null SSO domain is passed through.
       */
      private QuerySchemaCache _schemaCache = null;
      private OperationThresholdConfig _thresholdConfig = null;
      private SsoDomain _localSsoDomain = null;
      private InstanceUuidResolver _instanceUuidResolver = null;

      private Builder(
            ServiceEndpointsProvider endpoints,
            TokenProvider tokenProvider,
            FeatureStates featureStates) {
         // Assertions only; with them disabled a null endpoints or token provider surfaces later
         // in getConnections.
         assert endpoints != null;
         assert tokenProvider != null;
         assert featureStates != null;
         _endpoints = endpoints;
         _tokenProvider = tokenProvider;
         _featureStates = featureStates;
      }

      /**
       * Sets the cached map of vpxd instance ids per node. If set to null, the
       * ids are discovered from the vpxd endpoints.
       *
       * @param vpxdInstanceIdByNode map of vpxd ids kept per Node.
       * @return current Builder instance
       */
      public Builder withVpxdInstanceIdByNodeMap(
            Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode) {
         // The map is stored as given and read by getConnections for each later connect() call.
         _vpxdInstanceIdByNode = vpxdInstanceIdByNode;
         return this;
      }

      /**
       * Sets the executor which will be used when performing long running operations.
       *
       * @param executorService thread pool on which long running operations are executed
       * @return current Builder instance
       */
      public Builder withExecutor(ExecutorService executorService) {
         // Leaving this unset makes connect() create a daemon single-thread executor per call.
         _executorService = executorService;
         return this;
      }

      /**
       * Sets the configuration of the VMOMI data provider connectors
       *
       * @param vmomiCfg configuration of the VMOMI data provider connectors; must not be
       * {@code null}
       * @return current Builder instance
       */
      public Builder withVmomiDataProviderConfig(VmomiDataProviderConfig vmomiCfg) {
         // The setter does not check for null; connect() does, before anything is built.
         _vmomiCfg = vmomiCfg;
         return this;
      }

      /**
       * Sets the configuration of the VAPI data provider connectors.
       *
       * @param vapiCfg configuration of the VAPI data provider connectors; must not be
       * {@code null}
       * @return this builder instance
       */
      public Builder withVapiDataProviderConfig(VapiDataProviderConfig vapiCfg) {
         // Like the VMOMI config, a null value here is only rejected when connect() runs.
         _vapiCfg = vapiCfg;
         return this;
      }

      /**
       * Specifies which query schema cache to use.
       *
       * @param schemaCache query schema cache to use
       * @return this builder instance
       */
      public Builder withQuerySchemaCache(QuerySchemaCache schemaCache) {
         // When left null, connect() uses the no-op cache from QuerySchemaCacheFactory.
         _schemaCache = schemaCache;
         return this;
      }

      /**
       * Specifies a variable that is used for configuring the threshold of the data providers
       * operations.
       *
       * @param thresholdConfig specifies the threshold of the data provider operation calls, must
       * not be {@code null}
       * @return this builder instance
       */
      public Builder withProviderOperationThreshold(OperationThresholdConfig thresholdConfig) {
         // The assertion guards only when enabled; a null that slips through is replaced by a
         // default config in connect().
         assert thresholdConfig != null;
         _thresholdConfig = thresholdConfig;
         return this;
      }

      /**
       * Specifies the running local SSO domain. It is used for provider selection, e.g.
       * for tagging Vapi API.
       *
       * @param localSsoDomain local sso domain
       * @return this builder instance
       */
      public Builder withLocalSsoDomain(SsoDomain localSsoDomain) {
         // Null is allowed; it is passed to chooseEndpointForGlobalDataProvider when picking the
         // tagging endpoint.
         _localSsoDomain = localSsoDomain;
         return this;
      }

      /**
       * Specifies a resolver of instance UUIDs.
       *
       * @param instanceUuidResolver an instance UUID resolver, must not be {@code null}
       * @return this builder instance
       */
      public Builder withInstanceUuidResolver(InstanceUuidResolver instanceUuidResolver) {
         // If never called, connect() uses a resolver that returns null for every resource.
         assert instanceUuidResolver != null;
         _instanceUuidResolver = instanceUuidResolver;
         return this;
      }

      /**
       * Connects and returns the composite data provider connection with VMOMI and VAPI type adapters,
       * if any.
       *
       * @return composite data provider connection, never {@code null}
       */
      public CompositeDataProviderConnection connect() {
         // Without a set executor, each connect() call creates its own single-thread executor, and
         // all providers of that connection share its one thread. Closing the connection does not
         // shut that executor down, so its thread is a daemon: it does not keep the JVM running.
         ExecutorService executorToUse =
               _executorService != null ?
               _executorService :
               Executors.newSingleThreadExecutor(new ThreadFactory() {
                  @Override
                  public Thread newThread(Runnable runnable) {
                     // Delegating to the default factory keeps its thread naming and priority;
                     // only the daemon flag is changed.
                     Thread thread = Executors.defaultThreadFactory().newThread(runnable);
                     thread.setDaemon(true);
                     return thread;
                  }
               });
         // A config built from an empty OperationThresholdConfig builder is used when no threshold
         // was given.
         OperationThresholdConfig thresholdConfigToUse =
         _thresholdConfig != null ?
            _thresholdConfig :
            OperationThresholdConfig.Builder.create().build();
         VmomiDataProviderConfig vmomiCfgToUse = _vmomiCfg;
         if (vmomiCfgToUse == null) {
            // Failing here stops connect() before any endpoint is contacted or executor work is
            // queued.
            throw new IllegalArgumentException("Require configuration parameters for VMOMI data providers.");
         }
         VapiDataProviderConfig vapiCfgToUse = _vapiCfg;
         if (vapiCfgToUse == null) {
            throw new IllegalArgumentException("Require configuration parameters for vAPI data providers.");
         }
         // Choosing the no-op cache keeps every consumer of _schemaCache non-null.
         QuerySchemaCache schemaCacheToUse =
            _schemaCache != null ?
            _schemaCache :
            QuerySchemaCacheFactory.createNoOpCache();
         // The fallback resolver answers null for every resource, so Evdatix2KeyRouter and
         // ForeignKeyRouter get no UUID from it.
         InstanceUuidResolver instanceUuidResolverToUse =
               _instanceUuidResolver == null ?
               new InstanceUuidResolver() {
                  public String getInstanceUuid(Object resource) {
                     return null;
                  }
               } :
               _instanceUuidResolver;

            // Each connect() call builds a new instance and a new set of connections; nothing is
            // cached between calls.
            VcenterDataProviders providers =
                  new VcenterDataProviders(
                        _endpoints,
                        _vpxdInstanceIdByNode,
                        executorToUse,
                        thresholdConfigToUse,
                        vmomiCfgToUse,
                        vapiCfgToUse,
                        schemaCacheToUse,
                        _localSsoDomain,
                        instanceUuidResolverToUse,
                        _featureStates);
         // All connecting happens inside getConnections; the token provider is used only for the
         // federation connectors at its end.
         Collection<DataProviderConnection> connections =
               providers.getConnections(_tokenProvider);
         // The composite wraps whatever connections survived, possibly an empty collection when
         // every service failed or had no endpoints.
         return new CompositeDataProviderConnection(connections);
      }
   }

   /**
    * Steps run in a fixed order: tag association providers first, since their per-node map is
    * passed to the vpxd and ContentLibrary adapters, then the remaining services; vAPI results go
    * straight into connections, while VMOMI federation connectors are connected last.
    */
   private Collection<DataProviderConnection> getConnections(TokenProvider tokenProvider) {
      // Each endpoint list is fetched once; the vpxd list is reused by the vpxd, custom field,
      // SPBM and property collector steps.
      Collection<ServiceEndpointInfo> vpxdEndpoints = _endpoints.getVpxdEndpoints();
      Collection<ServiceEndpointInfo> clsEndpoints = _endpoints.getContentLibraryEndpoints();
      Collection<ServiceEndpointInfo> cpEndpoints = _endpoints.getComputePolicyEndpoints();
      Collection<ServiceEndpointInfo> wcpEndpoints = _endpoints.getWcpEndpoints();
      Collection<ServiceEndpointInfo> vcipEndpoints = _endpoints.getVcInfraProfilesEndpoints();
      Collection<ServiceEndpointInfo> fdEndpoints = _endpoints.getFaultDomainsEndpoints();
      Collection<ServiceEndpointInfo> vapiPbmEndpoints = _endpoints.getVapiPbmEndpoints();
      Collection<ServiceEndpointInfo> vimPbmEndpoints = _endpoints.getVimPbmEndpoints();

      // Discovery uses the Evdatix context and HTTP config factory from the VMOMI config; the same
      // resulting map is handed to every add method.
      Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode = _vpxdInstanceIdByNode != null
                  ? _vpxdInstanceIdByNode
                  : ServiceEndpointDiscovery.createVpxdInstanceIdPerNode(
                  vpxdEndpoints, _vmomiCfg.getEvdatixContext(), _vmomiCfg.getVlsiHttpConfigFactory());
      // Tagging endpoints feed two steps: per-node tag association providers and one global tag
      // and category provider.
      Collection<ServiceEndpointInfo> taggingEndpoints = _endpoints.getTaggingEndpoints();

      // These connectors are not connected yet; connectFederationDataProviders connects them after
      // all other providers are built.
      List<FederationDataProvider> federatedProviders = new ArrayList<>();
      // Connections added here are usable as soon as they are added; the federation ones are
      // appended after them.
      List<DataProviderConnection> connections = new ArrayList<>();

      //Adding tag association provider
      final Map<String, DataProvider> tagAssociationDataProviderByNodeId =
            addTagAssociationDataProviders(
                  connections, taggingEndpoints, vpxdInstanceIdByNode);
      //Adding vpxd providers
      addVpxdProviders(
            federatedProviders,
            vpxdEndpoints,
            vpxdInstanceIdByNode,
            tagAssociationDataProviderByNodeId);
      //Custom field provider
      addCustomFieldProviders(federatedProviders, vpxdEndpoints, vpxdInstanceIdByNode);
      //CL provider
      addClsProviders(
            connections, clsEndpoints, vpxdInstanceIdByNode, tagAssociationDataProviderByNodeId);
      //Compute Policy
      addVapiApiProviders(connections, cpEndpoints, vpxdInstanceIdByNode, PROVIDER_NAME_CP, null);
      //WCP
      addVapiApiProviders(connections, wcpEndpoints, vpxdInstanceIdByNode, PROVIDER_NAME_WCP, null);
      //VCIP
      addVapiApiProviders(connections, vcipEndpoints, vpxdInstanceIdByNode,
            PROVIDER_NAME_VCIP, FeatureState.VCProfiles_UI_ConfigMgmt);
      //Fault Domains Provider
      addVapiApiProviders(connections, fdEndpoints, vpxdInstanceIdByNode,
            PROVIDER_NAME_CONSUMPTION_DOMAINS, null);
      //SPBM providers
      addSpbmDataProviders(
            federatedProviders, vapiPbmEndpoints, vimPbmEndpoints, vpxdEndpoints,
            vpxdInstanceIdByNode);
      //Tag provider
      addTagDataProviders(connections, taggingEndpoints, vpxdInstanceIdByNode);
      //PC provider
      addPropertyCollectorProvider(
            federatedProviders,
            vpxdInstanceIdByNode,
            vpxdEndpoints);

      //Connect federation provider
      connections.addAll(connectFederationDataProviders(federatedProviders, tokenProvider));

      // The returned list is read-only; its order is tag associations, ContentLibrary, the four
      // vAPI services, tags, then the connected federation providers.
      return Collections.unmodifiableList(connections);
   }

   //Prepare schema cache key
   private static String generateSchemaCacheKey(
         ServiceEndpointInfo endpointInfo, IdentifiableServiceInstance vpxdInstanceId) {
      // Delegates to the four-part form using the endpoint's service type, endpoint type and
      // service version.
      assert endpointInfo != null;
      return generateSchemaCacheKey(
            endpointInfo.getServiceType(), endpointInfo.getEndpointType(),
            endpointInfo.getServiceVersion(), vpxdInstanceId);
   }

   /**
    * For example, service type "cis", endpoint type "vapi", version "1.0" with no vpxd id gives
    * "cis:vapi:1.0"; with vpxd version "7.0.3" and build "19234570" it gives
    * "cis:vapi:1.0:7.0.3:19234570".
    */
   private static String generateSchemaCacheKey(
         String serviceType,
         String endpointType,
         String serviceVersion,
         IdentifiableServiceInstance vpxdInstanceId) {
      assert serviceType != null;
      assert serviceVersion != null;
      assert endpointType != null;
      String cacheKey;
      // Without a vpxd id the key drops the vpxd part, so all such providers of one service
      // version share a key.
      if (vpxdInstanceId == null) {
         cacheKey = String.format("%s:%s:%s",
               serviceType, endpointType, serviceVersion);
      } else {
         // Adding the vpxd version and build gives the same service version on different vCenter
         // builds separate cache entries.
         String vpxdVersion = vpxdInstanceId.getVersion();
         String vpxdBuild = vpxdInstanceId.getBuild();
         cacheKey = String.format("%s:%s:%s:%s:%s",
               serviceType, endpointType, serviceVersion, vpxdVersion, vpxdBuild);
      }
      return cacheKey;
   }

   /**
    * Layers the ContentLibrary adapter from the inside out: schema-cached vAPI connection,
    * NotInSupportDataProvider, value converter, tag filtering, then the ContentLibrary extension
    * supplier.
    */
   private DataProvider createContentLibraryAdapter(
         ServiceEndpointInfo endpoint,
         ApiProvider apiProvider,
         IdentifiableServiceInstance vpxdInstanceId,
         DataProvider tagAssociationDataProvider) {
      // Any RuntimeException while building the layers is logged and yields null, which
      // addClsProviders treats as a skipped endpoint.
      try {
         // The same key is used for the vAPI schema cache and for the extension supplier below.
         String schemaCacheKey = generateSchemaCacheKey(endpoint, vpxdInstanceId);
         // The third constructor argument is false here, whereas createVapiProvider passes true.
         DataProvider vapiProvider = SchemaCachingDataProviderFactory.newSchemaCachingDataProvider(
               new VapiDataProviderConnection(
                     apiProvider, endpoint.getUrl(), false,
                     _vapiCfg.getLocale(), _vapiCfg.getReadTimeout()),
               _schemaCache, schemaCacheKey);
         DataProvider withNotInSupport = new NotInSupportDataProvider(vapiProvider);
         // The converter receives the service instance UUID of the vCenter on the same node as the
         // endpoint.
         DataProvider withValueConverter =
               new VapiValueConverterProvider(
                     withNotInSupport,
                     _vapiCfg.getPropertyValueConverter(),
                     vpxdInstanceId.getServiceInstanceUuid());
         // The tag association provider comes from a per-node map lookup and is null when that
         // node got no tag association provider.
         DataProvider withTagsFilteringBackCompat = new VapiTagsFilteringDataProvider(
               withValueConverter, tagAssociationDataProvider);
         // The outermost layer adds the ContentLibrary custom property repositories and uses the
         // same schema cache and key.
         return new ContentLibraryExtensionConnectionSupplier(
               withTagsFilteringBackCompat,
               VcenterCustomPropertyRepositories.CL_CUSTOM_PROP_REPOSITORIES,
               _schemaCache,
               schemaCacheKey).getConnection();
      } catch (RuntimeException ex) {
         logger.error("Could not connect to ContentLibrary data provider at '{}'", endpoint.getUrl(), ex);
         return null;
      }
   }

   private void addVpxdProviders(
         List<FederationDataProvider> providers,
         Collection<ServiceEndpointInfo> vpxdEndpoints,
         Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode,
         Map<String, DataProvider> tagAssociationDataProviderByNodeId) {
      // Only endpoints accepted by onlySupported for the vpxd instance map are connected; the
      // parameter is reassigned to that filtered collection.
      vpxdEndpoints = onlySupported(vpxdEndpoints, vpxdInstanceIdByNode);

      List<FederatedInstanceInfo> federatedInstances = new ArrayList<>(vpxdEndpoints.size());
      for (ServiceEndpointInfo endpoint : vpxdEndpoints) {
         String nodeId = endpoint.getNodeId();
         // An endpoint without a node id cannot be matched to a vpxd instance id or tag
         // association provider, so it is skipped.
         if (nodeId == null) {
            logger.error("No nodeId was discovered for VPXD endpoint(url = {})." +
                  " The data provider at this endpoint will not be connected.", endpoint.getUrl());
            continue;
         }
         IdentifiableServiceInstance vpxdInstanceId =
               vpxdInstanceIdByNode.get(nodeId);
         DataProvider tagAssociationDataProvider =
               tagAssociationDataProviderByNodeId.get(nodeId);

         // The authenticator factory produces one authenticator per endpoint.
         VmomiAuthenticator authenticator =
               _vmomiCfg.getAuthenticatorFactory().getAuthenticator(endpoint);

         // The schema cache key also serves as the service-type-and-version argument of the
         // connector.
         String serviceTypeAndVersion = generateSchemaCacheKey(endpoint, vpxdInstanceId);

         // Creating the connector does not connect; the federation provider built below connects
         // it later, on the shared executor.
         DataProviderConnector connector = new VimDataProviderConnector(
               _vmomiCfg, tagAssociationDataProvider, endpoint.getUrl(),
               endpoint.getTrustStore(), endpoint.getThumbprint(), endpoint.getThumbprintDigestAlgorithm(),
               authenticator, _schemaCache, serviceTypeAndVersion, _executorService,
               endpoint.getVcEvdatixVersion(), vpxdInstanceId.getServiceInstanceUuid(),
               vpxdInstanceId.getVersion());
         // Each instance is labelled "VPXD@" plus its URL and is wrapped by profileConnector.
         federatedInstances.add(
               new FederatedInstanceInfo(
                     "VPXD@" + endpoint.getUrl(), vpxdInstanceId, profileConnector(connector),
                     endpoint.getSsoDomain()));
         logger.debug("Created data adapter for VPXD at {}", endpoint.getUrl());
      }
      // With no usable endpoint no federation connector is added, and VPXD data is absent from the
      // result.
      if (federatedInstances.isEmpty()){
         logger.info("No VPXD data provider API endpoints found. VPXD data provider will not be available.");
         return;
      }
      QueryRouter queryRouter = null;
      // With several instances, Evdatix1KeyRouter and ForeignKeyRouter are chained after
      // InstanceUuidRouter. A single instance uses InstanceUuidRouter alone.
      if (federatedInstances.size() > 1) {
         queryRouter = new RouterChain(
            new InstanceUuidRouter(), new Evdatix1KeyRouter(), new ForeignKeyRouter(_instanceUuidResolver));
      } else {
         queryRouter = new InstanceUuidRouter();
      }
      // The connector goes into the federated list and is only connected in
      // connectFederationDataProviders.
      providers.add(federateConnector(queryRouter, federatedInstances));
   }

   private void addClsProviders(
         List<DataProviderConnection> providerConnections,
         Collection<ServiceEndpointInfo> clsEndpoints,
         Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode,
         Map<String, DataProvider> tagAssociationDataProviderByNodeId) {
      // The parameter is replaced by the endpoints onlySupported keeps for the vpxd map.
      clsEndpoints = onlySupported(clsEndpoints, vpxdInstanceIdByNode);

      List<FederatedProviderInfo> providerInfos = new ArrayList<>(clsEndpoints.size());
      for (ServiceEndpointInfo endpoint : clsEndpoints) {
         String nodeId = endpoint.getNodeId();
         // Endpoints without a node id are skipped, since both the vpxd instance id and tag
         // association provider are looked up by node.
         if (nodeId == null) {
            logger.error("No nodeId was discovered for ContentLibrary endpoint(url = {})." +
                           " The data provider at this endpoint will not be connected.",
                         endpoint.getUrl());
            continue;
         }
         // Here the factory is called without a component id, unlike the tagging providers.
         ApiProvider apiProvider =
               _vapiCfg.getVapiApiProviderFactory().forEndpoint(endpoint);
         IdentifiableServiceInstance vpxdInstanceId =
               vpxdInstanceIdByNode.get(nodeId);
         DataProvider tagAssociationDataProvider =
               tagAssociationDataProviderByNodeId.get(nodeId);

         DataProvider provider = createContentLibraryAdapter(
               endpoint, apiProvider, vpxdInstanceId, tagAssociationDataProvider);
         // A null adapter means createContentLibraryAdapter already logged the failure; only that
         // endpoint is dropped.
         if (provider == null) {
            continue;
         }

         // The provider is registered under the service instance UUID of its node's vCenter, which
         // the routers use to pick it.
         providerInfos.add(
               new FederatedProviderInfo("ContentLibrary@" + endpoint.getUrl(),
                                         vpxdInstanceId.getServiceInstanceUuid(), provider));
         logger.debug("Created data adapter for ContentLibrary at '{}'", endpoint.getUrl());
      }
      // When every endpoint was skipped or failed, no ContentLibrary connection is added.
      if (providerInfos.isEmpty()) {
         logger.info(
               "Could not connect to any ContentLibrary data provider." +
                     " ContentLibrary data will not be available.");
         return;
      }
      // The router chain is built even for a single endpoint. It uses Evdatix2KeyRouter, not
      // Evdatix1KeyRouter.
      QueryRouter queryRouter = new RouterChain(
            new InstanceUuidRouter(), new Evdatix2KeyRouter(_instanceUuidResolver));
      // FederationConnection.create produces a ready DataProvider, so it is wrapped and added
      // directly, not left for the token-based connect step.
      DataProvider federationProvider =
            FederationConnection.create(queryRouter, _executorService, _schemaCache, providerInfos);
      // toConnection gives a connection whose close() does nothing.
      providerConnections.add(toConnection(federationProvider));
   }

   /**
    * Shared by Compute Policy, WCP, VC infra profiles and consumption domains; a non-null feature
    * state gates the whole service on that switch.
    */
   private void addVapiApiProviders(
         List<DataProviderConnection> connections,
         Collection<ServiceEndpointInfo> endpoints,
         Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode,
         String providerName,
         FeatureState featureState) {
      // Only a given feature state is checked, and only VCInfraProfiles passes one; a disabled
      // switch skips the service without touching its endpoints.
      if (featureState != null && !_featureStates.isEnabled(featureState)) {
         logger.info(
               "The {} feature switch is disabled. {} data will not be available.",
               providerName, providerName);
         return;
      }

      // The input collection is kept unchanged; the filtered copy is iterated.
      Collection<ServiceEndpointInfo> supportedEndpoints =
            onlySupported(endpoints, vpxdInstanceIdByNode);

      List<FederatedProviderInfo> providerInfos = new ArrayList<>(supportedEndpoints.size());
      for (ServiceEndpointInfo supportedEndpoint : supportedEndpoints) {
         String nodeId = supportedEndpoint.getNodeId();
         if (nodeId == null) {
            logger.error("No nodeId was discovered for {} endpoint(url = {})." +
                               " The data provider at this endpoint will not be connected.",
                   providerName, supportedEndpoint.getUrl());
            continue;
         }
         // Logs the endpoint object itself at info level, not just its URL.
         logger.info("{} endpoint found: {}", providerName, supportedEndpoint);
         IdentifiableServiceInstance vpxdInstanceId =
               vpxdInstanceIdByNode.get(nodeId);

         DataProvider provider;
         // A failure creating one endpoint's provider skips only that endpoint; the others are
         // still federated.
         try {
            provider = createVapiProvider(supportedEndpoint, vpxdInstanceId, providerName);
         } catch (RuntimeException ex) {
            logger.error("Could not connect to '{}' data provider at '{}'",
                         providerName, supportedEndpoint.getUrl(), ex);
            continue;
         }

         // The label is the provider name, "@" and the URL, for example "WCP@" followed by the
         // endpoint URL.
         providerInfos.add(new FederatedProviderInfo(
                                 providerName + "@" + supportedEndpoint.getUrl(),
                                 vpxdInstanceId.getServiceInstanceUuid(), provider));
         logger.debug("Created data adapter for {} at '{}'",
               providerName, supportedEndpoint.getUrl());
      }
      // No connection is added for a service with no successfully created providers.
      if (providerInfos.isEmpty()) {
         logger.info(
               "Could not connect to any {} data provider." +
                     " {} data will not be available.", providerName, providerName);
         return;
      }
      // Same router chain as ContentLibrary, without ForeignKeyRouter.
      QueryRouter queryRouter = new RouterChain(
            new InstanceUuidRouter(), new Evdatix2KeyRouter(_instanceUuidResolver));
      DataProvider federationProvider =
            FederationConnection.create(queryRouter, _executorService, _schemaCache, providerInfos);
      connections.add(toConnection(federationProvider));
   }

   /**
    * Builds a single, non-federated provider for tag and category data from one endpoint.
    */
   private void addTagDataProviders(
         List<DataProviderConnection> connections,
         Collection<ServiceEndpointInfo> taggingEndpoints,
         Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode) {
      // The endpoint is picked by chooseEndpointForGlobalDataProvider using the vpxd map and the
      // local SSO domain, which may be null.
      ServiceEndpointInfo taggingEndpoint =
            chooseEndpointForGlobalDataProvider(
                  taggingEndpoints, vpxdInstanceIdByNode, _localSsoDomain);
      // When no endpoint is chosen, no tag connection is added.
      if (taggingEndpoint == null) {
         logger.info(
               "No Tagging API endpoints found for local SSO domain: {}. Tags will not be available.",
               _localSsoDomain);
         return;
      }
      String nodeId = taggingEndpoint.getNodeId();
      // When the map has no entry for the node, the instance id is null and the schema key takes
      // its three-part form.
      IdentifiableServiceInstance vpxdInstanceId = vpxdInstanceIdByNode.get(nodeId);
      String serviceTypeAndVersion = generateSchemaCacheKey(taggingEndpoint, vpxdInstanceId);
      ApiProvider apiProvider =
            _vapiCfg.getVapiApiProviderFactory().forEndpoint(taggingEndpoint, COMPONENT_ID_TAGGING);
      DataProvider tagProvider;
      // A failure here is logged and only the tag provider is left out; other providers are
      // unaffected.
      try {
         tagProvider = TagDataProvider.create(
               apiProvider, taggingEndpoint.getUrl(), serviceTypeAndVersion,
               _schemaCache, _vapiCfg.getLocale(), _vapiCfg.getReadTimeout());
      } catch (RuntimeException ex) {
         logger.error(
               "Could not connect to Tagging service at {}. Tag & category data will not be available.",
               taggingEndpoint.getUrl(), ex);
         return;
      }
      logger.debug(
            "Successfully established connection for tag and category data at {}",
            taggingEndpoint.getUrl());
      // Added as a plain connection with a no-op close, like the vAPI federation providers.
      connections.add(toConnection(tagProvider));
   }

   /**
    * Builds one tag association provider per supported tagging endpoint, federates them into a
    * connection appended to providers, and returns the providers keyed by node id for the vpxd and
    * ContentLibrary adapters.
    */
   private Map<String, DataProvider> addTagAssociationDataProviders(
         Collection<DataProviderConnection> providers,
         Collection<ServiceEndpointInfo> taggingEndpoints,
         Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode) {
      // The returned map is never null; it holds only nodes whose provider was created
      // successfully.
      Map<String, DataProvider> providerByNodeId = new HashMap<>();

      // The parameter is replaced by the endpoints onlySupported keeps for the vpxd map.
      taggingEndpoints = onlySupported(taggingEndpoints, vpxdInstanceIdByNode);

      List<FederatedProviderInfo> providerInfos = new ArrayList<>(taggingEndpoints.size());
      for (ServiceEndpointInfo endpointInfo : taggingEndpoints) {
         String nodeId = endpointInfo.getNodeId();
         IdentifiableServiceInstance vpxdInstanceId = vpxdInstanceIdByNode.get(nodeId);
         // The vCenter's service instance UUID serves both as the provider's server GUID and as
         // its federation key.
         String serverGuid = vpxdInstanceId.getServiceInstanceUuid();
         String serviceTypeAndVersion =
               generateSchemaCacheKey(endpointInfo, vpxdInstanceId);
         ApiProvider api =
               _vapiCfg.getVapiApiProviderFactory()
                     .forEndpoint(endpointInfo, COMPONENT_ID_TAGGING);
         DataProvider provider;
         // A failed endpoint is logged and skipped, so its node has no entry in the returned map.
         try {
            provider = _taProviderFactory.createProvider(
                  api, endpointInfo.getUrl(), serviceTypeAndVersion, serverGuid, _vapiCfg.getLocale(),
                  _vapiCfg.getReadTimeout());
         } catch (RuntimeException ex) {
            logger.error(
                  "Could not connect to Tagging service at {}. Tag association data will not be available for VC {}.",
                  endpointInfo.getUrl(), serverGuid, ex);
            continue;
         }
         // The provider enters the map before federation; the same instance is also federated
         // below.
         providerByNodeId.put(nodeId, provider);
         FederatedProviderInfo providerInfo =
               new FederatedProviderInfo("TagAssociations@" + endpointInfo.getUrl(),
                                         serverGuid, provider);
         providerInfos.add(providerInfo);
         logger.debug("Created data adapter for tag association data at {}", endpointInfo.getUrl());
      }

      // An empty result still returns the empty map, so callers' lookups return null for every
      // node.
      if (providerInfos.isEmpty()) {
         logger.info("No Tagging API endpoints found. Tag associations will not be available.");
         return providerByNodeId;
      }

      // Tag associations chain ForeignKeyRouter after the Evdatix2KeyRouter, unlike ContentLibrary
      // and the vAPI-only services.
      QueryRouter router =
            new RouterChain(new InstanceUuidRouter(),
                            new Evdatix2KeyRouter(_instanceUuidResolver),
                            new ForeignKeyRouter(_instanceUuidResolver));
      // Built only when at least one provider exists.
      DataProvider federationProvider =
            FederationConnection.create(router, _executorService, _schemaCache, providerInfos);
      DataProviderConnection tagAssociationDataProviderConnection = toConnection(federationProvider);
      providers.add(tagAssociationDataProviderConnection);
      // The per-node map is returned whether or not the federation connection carries any
      // providers beyond it.
      return providerByNodeId;
   }

   private void addCustomFieldProviders(
         Collection<FederationDataProvider> providers,
         Collection<ServiceEndpointInfo> vcEndpoints,
         Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode) {
      // The parameter is replaced by the endpoints onlySupported keeps for the vpxd map.
      vcEndpoints = onlySupported(vcEndpoints, vpxdInstanceIdByNode);
      //Nothing to do
      if (vcEndpoints.isEmpty()) {
         // Only an empty filtered list stops this step; every remaining endpoint gets a connector.
         logger.info("No VIM API endpoints found. Custom fields will not be available.");
         return;
      }

      List<FederatedInstanceInfo> instanceInfos = new ArrayList<>();
      for (ServiceEndpointInfo endpointInfo : vcEndpoints) {
         // Built from the same vpxd endpoints as the vpxd providers, so each endpoint gets its own
         // authenticator here too.
         VmomiAuthenticator authenticator =
               _vmomiCfg.getAuthenticatorFactory().getAuthenticator(endpointInfo);
         // The connector gets the Evdatix context, HTTP config factory, URL, trust material and
         // the endpoint's service UUID.
         DataProviderConnector customFieldProvider = new CustomFieldDataProviderConnector(
               _vmomiCfg.getEvdatixContext(),
               _vmomiCfg.getVlsiHttpConfigFactory(),
               endpointInfo.getUrl(),
               endpointInfo.getTrustStore(),
               endpointInfo.getThumbprint(),
               endpointInfo.getThumbprintDigestAlgorithm(),
               endpointInfo.getServiceUuid(),
               authenticator);
         // Custom fields are not handled by the vpxd provider; the vpxd
         // instance id of the node is reused only to route the queries.
         String nodeId = endpointInfo.getNodeId();
         IdentifiableServiceInstance fakeInstanceId = vpxdInstanceIdByNode.get(nodeId);
         // The label is "CustomFields@" plus the URL, and the connector is profiled like the vpxd
         // one.
         FederatedInstanceInfo instanceInfo =
               new FederatedInstanceInfo(
                     "CustomFields@" + endpointInfo.getUrl(), fakeInstanceId,
                     profileConnector(customFieldProvider), endpointInfo.getSsoDomain());
         instanceInfos.add(instanceInfo);
         logger.debug("Created data adapter for custom fields data at {}", endpointInfo.getUrl());
      }
      // Custom fields use InstanceUuidRouter alone, whatever the number of instances.
      providers.add(federateConnector(new InstanceUuidRouter(), instanceInfos));
   }

   /**
    * Builds the provider for one vAPI-only service endpoint; exceptions propagate to
    * addVapiApiProviders, which skips that endpoint.
    */
   private DataProvider createVapiProvider(
         ServiceEndpointInfo endpoint,
         IdentifiableServiceInstance vpxdInstanceId,
         String providerName) {
      assert endpoint != null;
      assert vpxdInstanceId != null;
      assert providerName != null;

      // The key includes the vpxd version and build, since the instance id is asserted non-null.
      String schemaCacheKey = generateSchemaCacheKey(endpoint, vpxdInstanceId);
      ApiProvider apiProvider = _vapiCfg.getVapiApiProviderFactory().forEndpoint(endpoint);
      // The third constructor argument is true here, while the ContentLibrary adapter passes
      // false.
      DataProvider provider = SchemaCachingDataProviderFactory.newSchemaCachingDataProvider(
            new VapiDataProviderConnection(
                  apiProvider, endpoint.getUrl(), true,
                  _vapiCfg.getLocale(), _vapiCfg.getReadTimeout()),
            _schemaCache, schemaCacheKey);

      // For non-WCP services this converter layer is the whole result.
      DataProvider vapiProvider = new VapiValueConverterProvider(
            provider, _vapiCfg.getPropertyValueConverter(), vpxdInstanceId.getServiceInstanceUuid());
      // WCP always gets the WCP extension supplier, and for some vpxd versions a different inner
      // layer.
      if (PROVIDER_NAME_WCP.equals(providerName)) {
         // Workarounds for vCenter versions before 8.0
         if (VersionAnalyzer.isVersionBefore80(vpxdInstanceId.getVersion())) {
            // The profile-property workarounds are placed between the schema-cached provider and
            // the converter, replacing the default converter layer built above.
            vapiProvider = new VapiValueConverterProvider(
                               new WcpProfilePropertiesWorkarounds(provider, vpxdInstanceId.getServiceInstanceUuid()),
                               _vapiCfg.getPropertyValueConverter(), vpxdInstanceId.getServiceInstanceUuid());
         }
         // The supplier wraps whichever converter layer was chosen and adds the WCP custom
         // property repositories with the same cache key.
         return new WcpExtensionConnectionSupplier(
               vapiProvider,
               VcenterCustomPropertyRepositories.WCP_CUSTOM_PROP_REPOSITORIES,
               _schemaCache,
               schemaCacheKey).getConnection();
      }
      return vapiProvider;
   }

   private void addSpbmDataProviders(
         Collection<FederationDataProvider> providers,
         Collection<ServiceEndpointInfo> vapiPbmEndpoints,
         Collection<ServiceEndpointInfo> vimPbmEndpoints,
         Collection<ServiceEndpointInfo> vpxdEndpoints,
         Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode) {
      // Both the vAPI and VIM PBM endpoint lists are filtered against the vpxd map before
      // grouping.
      Collection<ServiceEndpointInfo> supportedVapiPbmEndpoints =
            onlySupported(vapiPbmEndpoints, vpxdInstanceIdByNode);
      Collection<ServiceEndpointInfo> supportedVimPbmEndpoints =
            onlySupported(vimPbmEndpoints, vpxdInstanceIdByNode);
      // groupPbmEndpointsPerNodeId merges the two lists into SpbmServiceEndpointInfo entries, each
      // carrying one node id.
      Collection<SpbmServiceEndpointInfo> endpoints =
            groupPbmEndpointsPerNodeId(supportedVapiPbmEndpoints, supportedVimPbmEndpoints);
      // The filtered vpxd endpoints are kept so each SPBM node can be paired with its vpxd
      // endpoint.
      Collection<ServiceEndpointInfo> supportedVpxdEndpoints =
            onlySupported(vpxdEndpoints, vpxdInstanceIdByNode);

      List<FederatedInstanceInfo> federatedInstances = new ArrayList<>(endpoints.size());
      for (SpbmServiceEndpointInfo endpoint : endpoints) {
         String nodeId = endpoint.getNodeId();
         // The vpxd instance id of the node drives the version check, the cache key and routing.
         IdentifiableServiceInstance vpxdInstanceId = vpxdInstanceIdByNode.get(nodeId);

         // PBM is enabled only for VPXD version 7.0 and above.
         if (VersionAnalyzer.isVersionBefore70(vpxdInstanceId.getVersion())) {
            // Skipped nodes are logged at info level, not as errors.
            logger.info(
                  "Skipping SPBM endpoint:{} as its VPXD version:{} is older than 7.0 .",
                  endpoint, vpxdInstanceId.getVersion());
            continue;
         }

         // getEndpointPerNodeId finds the vpxd endpoint on the same node and hands it to the SPBM
         // connector.
         ServiceEndpointInfo vpxdEndpoint =
               getEndpointPerNodeId(nodeId, supportedVpxdEndpoints);
         // The key is built from the grouped endpoint's own type and version plus the vpxd version
         // and build.
         String serviceTypeAndVersion =
               generateSchemaCacheKey(
                     endpoint.getServiceType(),
                     endpoint.getEndpointType(),
                     endpoint.getServiceVersion(),
                     vpxdInstanceId);

         // The connector receives the feature states, both configs, the vpxd endpoint and instance
         // id, the shared executor and the threshold config.
         DataProviderConnector spbmProvider =
               new SpbmDataProviderConnector(_featureStates,_vapiCfg, serviceTypeAndVersion, _schemaCache,
                     endpoint, _vmomiCfg, vpxdEndpoint, vpxdInstanceId, _executorService,
                     _thresholdConfig);
         // The label uses toLogMessage of the grouped endpoint rather than a single URL.
         FederatedInstanceInfo instanceInfo =
               new FederatedInstanceInfo("SPBM@" + endpoint.toLogMessage(), vpxdInstanceId,
                                         profileConnector(spbmProvider), endpoint.getSsoDomain());
         federatedInstances.add(instanceInfo);
         logger.debug("Created data adapter for spbm data at {}", endpoint.toLogMessage());
      }
      // When every node was skipped or none was found, no SPBM connector is added.
      if (federatedInstances.isEmpty()){
         logger.info("No SPBM API endpoints found. SPBM will not be available.");
         return;
      }
      // Same three-router chain as tag associations.
      QueryRouter queryRouter = new RouterChain(
            new InstanceUuidRouter(),
            new Evdatix2KeyRouter(_instanceUuidResolver),
            new ForeignKeyRouter(_instanceUuidResolver));
      providers.add(federateConnector(queryRouter, federatedInstances));
   }

   /**
    * Wraps a connector with the profiler using this instance's threshold config; used for vpxd,
    * custom field and SPBM connectors.
    */
   private DataProviderConnector profileConnector(DataProviderConnector providerConnector) {
      return DataProviderProfilerFactory.profileConnector(
            providerConnector, _thresholdConfig);
   }

   /**
    * Federates one property collector connector per supported vpxd endpoint.
    */
   private void addPropertyCollectorProvider(
         Collection<FederationDataProvider> providers,
         Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode,
         Collection<ServiceEndpointInfo> vpxdEndpoints) {
      Collection<ServiceEndpointInfo> supportedVpxdEndpoints =
            onlySupported(vpxdEndpoints, vpxdInstanceIdByNode);

      List<FederatedInstanceInfo> federatedInstances =
            new ArrayList<>(supportedVpxdEndpoints.size());
      // Unlike addVpxdProviders, this loop does no null check on the node id before the map
      // lookup.
      for (ServiceEndpointInfo endpoint : supportedVpxdEndpoints) {
         String nodeId = endpoint.getNodeId();
         IdentifiableServiceInstance vpxdInstanceId = vpxdInstanceIdByNode.get(nodeId);
         // A separate authenticator is created for the property collector, apart from the vpxd one
         // on the same endpoint.
         VmomiAuthenticator authenticator = _vmomiCfg.getAuthenticatorFactory().getAuthenticator(endpoint);

         DataProviderConnector connector = new PropertyCollectorDataProviderConnector(
               _vmomiCfg, endpoint.getUrl(), endpoint.getTrustStore(), endpoint.getThumbprint(), endpoint.getThumbprintDigestAlgorithm(),
               endpoint.getVcEvdatixVersion(), authenticator);

         // The label appends the endpoint object itself, and the connector is not wrapped by
         // profileConnector.
         FederatedInstanceInfo instanceInfo = new FederatedInstanceInfo(
               "PC@" + endpoint, vpxdInstanceId, connector, endpoint.getSsoDomain());
         federatedInstances.add(instanceInfo);
         logger.debug("Created data adapter for PropertyCollector at {}", endpoint.getUrl());
      }

      if (federatedInstances.isEmpty()){
         logger.info("No PropertyCollector data provider API endpoints found. PropertyCollector data provider will not be available.");
         return;
      }

      // The same chain the vpxd provider uses when it has several instances.
      QueryRouter queryRouter = new RouterChain(
            new InstanceUuidRouter(),
            new Evdatix1KeyRouter(),
            new ForeignKeyRouter(_instanceUuidResolver));
      providers.add(federateConnector(queryRouter, federatedInstances));
   }

   /**
    * Every federation provider shares the executor and schema cache of this instance.
    */
   private FederationDataProvider federateConnector(
         QueryRouter router,
         Collection<FederatedInstanceInfo> instanceInfos) {
      return new FederationDataProvider(router, _executorService, _schemaCache, instanceInfos);
   }

   /**
    * Wraps an already-built provider; close() does nothing, so closing the connection leaves the
    * provider as is.
    */
   private static DataProviderConnection toConnection(final DataProvider provider) {
      assert provider != null;
      return new DataProviderConnection() {
         @Override
         public void close() throws Exception {
         }
         @Override
         public DataProvider getDataProvider() {
            return provider;
         }
         @Override
         public String toString() {
            // Delegates to the provider's own toString, so logs show the provider and not the
            // wrapper.
            return provider.toString();
         }
      };
   }

   /**
    * Connects each federation connector with the token provider, returning only the connections
    * that succeeded.
    */
   private static Collection<DataProviderConnection> connectFederationDataProviders(
         Collection<FederationDataProvider> connectors, TokenProvider tokenProvider) {
      assert connectors != null;
      assert tokenProvider != null;

      // This method never fails, errors are only logged to allow other connectors to connect
      List<DataProviderConnection> connections = new ArrayList<>(connectors.size());
      for (FederationDataProvider connector : connectors) {
         try {
            // This is the step that connects, using the token provider; it runs once per connector
            // in list order.
            DataProviderConnection connection = connector.getConnection(tokenProvider);
            connections.add(connection);
         } catch (RuntimeException ex) {
            // The failed connector is logged and dropped; the loop goes on with the rest.
            logger.error("Ignore data provider connector '{}' because it failed", connector, ex);
         }
      }
      // The result may be shorter than the input, or empty, when connectors failed.
      return connections;
   }
}
