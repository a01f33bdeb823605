/*
 * Opens data provider connections to a vim25 endpoint and chooses the wiring from the server
 * version string. For servers before 7.0 it builds a VmomiDataProvider connector, wraps it in an
 * ExtensionDataProviderConnector and returns that connection. For other servers it creates its own
 * authenticated VLSI client and stacks several adapters on a VimDataProvider. It then adds
 * back-compat property providers and extension support, and returns a connection whose close shuts
 * the client down. The constructor resolves the VMOMI version class once, and every connection
 * created later shares the same immutable fields, executor and schema cache.
 */
package com.vmware.cis.data.internal.adapters.vmomi.impl;

import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.internal.adapters.customfield.CustomFieldAssociationDataProvider;
import com.vmware.cis.data.internal.adapters.customfield.VimCustomFieldsManagerRepository;
import com.vmware.cis.data.internal.adapters.federation.VersionAnalyzer;
import com.vmware.cis.data.internal.adapters.property.BackCompatPropertyProviders;
import com.vmware.cis.data.internal.adapters.vcenter.ExtensionDataProviderConnector;
import com.vmware.cis.data.internal.adapters.vcenter.VcenterCustomPropertyRepositories;
import com.vmware.cis.data.internal.adapters.vmomi.BatchDataProvider;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiAuthenticator;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiDataProviderConfig;
import com.vmware.cis.data.internal.provider.AuthenticationTokenSource;
import com.vmware.cis.data.internal.provider.DataProviderConnection;
import com.vmware.cis.data.internal.provider.DataProviderConnector;
import com.vmware.cis.data.internal.provider.ext.VimExtensionConnectionSupplier;
import com.vmware.cis.data.internal.provider.schema.QuerySchemaCache;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.binding.vim.version.internal.versions;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.core.types.VmodlVersion;

import java.net.URI;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates new connections to data providers exposed by a vim25 endpoint.
 */
public final class VimDataProviderConnector implements DataProviderConnector {

   private static final Logger _logger = LoggerFactory
         .getLogger(VimDataProviderConnector.class);

   private final VmomiDataProviderConfig           _providerCfg;
   /**
    * Not checked for null in the constructor, unlike the config, endpoint, authenticator, schema
    * cache, service key, executor and server version.
    */
   private final DataProvider                      _tagAssociationDataProvider;
   private final URI                               _endpointAddress;
   private final KeyStore                          _trustStore;
   private final String                            _thumbprint;
   private final String                            _thumbprintDigestAlgorithm;
   private final VmomiAuthenticator                _authenticator;
   private final QuerySchemaCache                  _schemaCache;
   private final String                            _serviceTypeAndVersion;
   private final ExecutorService                   _executor;
   /**
    * Holds the version class after determineVmomiVersionToUse has run, so it is never null here. A
    * null argument has already become the LTS version.
    */
   private final Class<?>                          _vcVmomiVersion;
   private final String                            _serverGuid;
   private final String                            _serverVersion;

   public VimDataProviderConnector(
         VmomiDataProviderConfig providerCfg,
         DataProvider tagAssociationDataProvider,
         URI endpointAddress,
         KeyStore trustStore,
         String thumbprint,
         String thumbprintDigestAlgorithm,
         VmomiAuthenticator authenticator,
         QuerySchemaCache schemaCache,
         String serviceTypeAndVersion,
         ExecutorService executor,
         Class<?> vcVmomiVersion,
         String serverGuid,
         String serverVersion) {
      // These asserts run only when assertions are enabled. The trust store, thumbprint, digest
      // algorithm, tag provider, server GUID and version class are not checked at all.
      assert providerCfg != null;
      assert endpointAddress != null;
      assert authenticator != null;
      assert schemaCache != null;
      assert serviceTypeAndVersion != null;
      assert executor != null;
      assert serverVersion != null;

      _providerCfg = providerCfg;
      _tagAssociationDataProvider = tagAssociationDataProvider;
      _endpointAddress = endpointAddress;
      _trustStore = trustStore;
      _thumbprint = thumbprint;
      _thumbprintDigestAlgorithm = thumbprintDigestAlgorithm;
      _authenticator = authenticator;
      _schemaCache = schemaCache;
      _serviceTypeAndVersion = serviceTypeAndVersion;
      _executor = executor;
      // The version is mapped once here, so both connection paths and the version logging use the
      // same resolved class.
      _vcVmomiVersion = determineVmomiVersionToUse(vcVmomiVersion);
      _serverGuid = serverGuid;
      _serverVersion = serverVersion;
   }

   @Override
   public DataProviderConnection getConnection(
         AuthenticationTokenSource credentials) {
      assert credentials != null;

      // The server version string decides the path on every call. A pre-7.0 version uses the older
      // connector chain; any other version builds the adapter stack directly.
      if (VersionAnalyzer.isVersionBefore70(_serverVersion)) {
         return createVmomiDataProviderConnection(credentials);
      } else {
         return createVimDataProviderConnection(credentials);
      }
   }

   @Override
   public String toString() {
      return getClass().getSimpleName() + "(url=" + _endpointAddress + ")";
   }

   /**
    * The older path hands the raw settings to VmomiDataProvider. The extension connector wraps it
    * and opens the actual connection with the caller's credentials.
    */
   private DataProviderConnection createVmomiDataProviderConnection(AuthenticationTokenSource credentials) {
      DataProviderConnector connector = new VmomiDataProvider(
            _providerCfg, _tagAssociationDataProvider, _endpointAddress,
            _trustStore, _thumbprint, _thumbprintDigestAlgorithm, _authenticator,
            _schemaCache, _serviceTypeAndVersion, _executor, _vcVmomiVersion);
      ExtensionDataProviderConnector extConnector = new ExtensionDataProviderConnector(
            connector, _executor, _schemaCache, _serviceTypeAndVersion);

      return extConnector.getConnection(credentials);
   }

   private DataProviderConnection createVimDataProviderConnection(AuthenticationTokenSource credentials) {
      // Logs at info level whether the resolved version class is known to the evdatix context.
      logVlsiClientVersionInDebug(_vcVmomiVersion);
      // The HTTP configuration carries the trust store and thumbprint used to verify the endpoint.
      HttpConfiguration httpConfig = _providerCfg.getVlsiHttpConfigFactory().createConfiguration(
            _endpointAddress, _trustStore, _thumbprint, _thumbprintDigestAlgorithm);
      // The client is authenticated before any adapter exists. From here on it must either be shut
      // down on failure or be handed to the returned connection.
      final Client vlsiClient = VlsiClientUtil.createAuthenticatedVlsiClient(
            _endpointAddress, httpConfig, _providerCfg.getEvdatixContext(), _authenticator,
            credentials, _vcVmomiVersion);

      final DataProvider vmomiProvider;
      // If building the adapters or fetching the schema throws, the client is shut down before the
      // exception is rethrown. Without this step a failed setup would leave an open, authenticated
      // client with no owner.
      try {
         ProviderConverter qc = ProviderConverter.createConverterWithAggregatedModels(
               _providerCfg.getPropertyValueConverter(), _serverGuid);

         // Adapters are layered from the inside out: VimDataProvider, then filterable properties,
         // then aggregated model schema, with schema caching outermost. The cache is keyed by
         // _serviceTypeAndVersion.
         BatchDataProvider adapter = SchemaCachingDataProviderFactory.
               newSchemaCachingDataProvider(new AggregatedModelSchemaBatchDataProvider(
                     new VimDataProviderFilterableProperties(
                           new VimDataProvider(vlsiClient, qc))),
                     _schemaCache, _serviceTypeAndVersion);

         // The schema is fetched eagerly because the extension supplier needs the native schema. A
         // failure at this step also takes the shutdown path.
         QuerySchema nativeSchema = adapter.getSchema();
         vmomiProvider = withBackCompat(adapter, nativeSchema, vlsiClient);
      } catch (RuntimeException | Error e) {
         vlsiClient.shutdown();
         throw e;
      }

      // The returned connection owns the client: close shuts it down, and the provider stays fixed
      // for the connection's lifetime.
      return new DataProviderConnection() {
         @Override public void close() { vlsiClient.shutdown(); }
         @Override public DataProvider getDataProvider() { return vmomiProvider; }
      };
   }

   private void logVlsiClientVersionInDebug(Class<?> vcVmomiVersion) {
      assert vcVmomiVersion != null;

      // The version map returns null for a class it does not know, which selects the "unknown
      // version" message.
      VmodlVersion evdatixVersion = _providerCfg.getEvdatixContext().getEvdatixVersionMap().getVersion(vcVmomiVersion);
      if (evdatixVersion == null) {
         _logger.info("Using unknown version with class name '{}' for endpoint {}", vcVmomiVersion.getName(), _endpointAddress);
      } else {
         _logger.info("Using version '{}/{}' for endpoint {}",
               evdatixVersion.getNamespace(),
               evdatixVersion.getVersionId(), _endpointAddress);
      }
   }

   /**
    * Creates a custom-field association provider backed by the same client and combines it with
    * the tag association provider through the vim back-compat layer. It then wraps the result with
    * extension support over the native schema and the VIM custom property repositories, and
    * returns that wrapper's provider.
    */
   private DataProvider withBackCompat(
         BatchDataProvider provider,
         QuerySchema nativeSchema,
         com.vmware.vim.vmomi.client.Client vlsiClient) {
      assert provider != null;
      assert nativeSchema != null;
      assert vlsiClient != null;

      VimCustomFieldsManagerRepository customFields = new VimCustomFieldsManagerRepository(vlsiClient);
      DataProvider customFieldAssociationDataProvider = new CustomFieldAssociationDataProvider(customFields);

      DataProvider withBackCompat = BackCompatPropertyProviders.withVimBackCompat(
            provider,
            _tagAssociationDataProvider,
            customFieldAssociationDataProvider,
            vlsiClient,
            _executor,
            _schemaCache,
            _serviceTypeAndVersion);

      return new VimExtensionConnectionSupplier(
            withBackCompat,
            nativeSchema,
            _schemaCache,
            _serviceTypeAndVersion,
            VcenterCustomPropertyRepositories.VIM_CUSTOM_PROP_REPOSITORIES,
            _executor)
                  .getConnection();
   }

   /**
    * Maps a vim version class to the vcint version class at the same list index. For example, a
    * class at index 3 of VIM_VERSIONS_LIST becomes element 3 of VCINT_VERSIONS_LIST. Null yields
    * VIM_VERSION_LTS. A class that is absent from the vim list, or whose index is past the end of
    * the vcint list, is returned unchanged.
    */
   private static Class<?> determineVmomiVersionToUse(Class<?> vcVmomiVersion) {
      if (vcVmomiVersion == null) {
         return versions.VIM_VERSION_LTS;
      }
      int vimIndex = versions.VIM_VERSIONS_LIST.indexOf(vcVmomiVersion);
      if (vimIndex < 0) {
         return vcVmomiVersion;
      }
      if (vimIndex >= com.vmware.vim.binding.vcint.version.internal.versions.VCINT_VERSIONS_LIST.size()) {
         return vcVmomiVersion;
      }
      return (Class<?>) com.vmware.vim.binding.vcint.version.internal.versions.VCINT_VERSIONS_LIST.get(vimIndex);
   }
}
