/*
 * Holds the endpoint, trust and authentication settings; each getConnection builds a new
 * authenticated client and provider stack for the given credentials. The returned connection's
 * close shuts that client down. Schemas are cached in the shared QuerySchemaCache under a key
 * built from the service type and version.
 */
package com.vmware.cis.data.internal.adapters.vmomi.impl;

import com.vmware.cis.data.internal.adapters.property.BackCompatPropertyProviders;
import com.vmware.cis.data.internal.adapters.vmomi.BatchDataProvider;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiAuthenticator;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiDataProviderConfig;
import com.vmware.cis.data.internal.provider.AuthenticationTokenSource;
import com.vmware.cis.data.internal.provider.DataProviderConnection;
import com.vmware.cis.data.internal.provider.DataProviderConnector;
import com.vmware.cis.data.internal.provider.schema.QuerySchemaCache;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;

import java.net.URI;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;

/**
 * Connector of the data provider API that vCenter servers before 7.0 serve beside VIM, at the
 * data provider version that matches the server's VIM version. The provider gets the VMOMI back
 * compatibility properties.
 */
public final class VmomiDataProvider implements DataProviderConnector {

   private final VmomiDataProviderConfig _providerCfg;
   private final DataProvider _tagAssociationDataProvider;
   private final URI _endpointAddress;
   private final KeyStore _trustStore;
   private final String _thumbprint;
   private final String _thumbprintDigestAlgorithm;
   private final VmomiAuthenticator _authenticator;
   private final QuerySchemaCache _schemaCache;
   private final String _serviceTypeAndVersion;
   private final ExecutorService _executor;
   private final Class<?> _vcVmomiVersion;

   /**
    * Only the configuration, endpoint, authenticator, schema cache, executor and version class are
    * asserted non-null; the tag association provider, trust store and thumbprint settings are not
    * checked.
    */
   public VmomiDataProvider(VmomiDataProviderConfig providerCfg,
         DataProvider tagAssociationDataProvider, URI endpointAddress, KeyStore trustStore,
         String thumbprint, String thumbprintDigestAlgorithm, VmomiAuthenticator authenticator,
         QuerySchemaCache schemaCache, String serviceTypeAndVersion, ExecutorService executor,
         Class<?> vcVmomiVersion) {
      assert providerCfg != null;
      assert endpointAddress != null;
      assert authenticator != null;
      assert schemaCache != null;
      assert executor != null;
      assert vcVmomiVersion != null;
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
      _vcVmomiVersion = vcVmomiVersion;
   }

   @Override
   public DataProviderConnection getConnection(AuthenticationTokenSource credentials) {
      // The HTTP configuration is built for each connection by the configured factory, from the
      // trust store and optional thumbprint.
      HttpConfiguration httpConfig = _providerCfg.getVlsiHttpConfigFactory().createConfiguration(
            _endpointAddress, _trustStore, _thumbprint, _thumbprintDigestAlgorithm);
      // The login happens here, so bad credentials throw before any provider is built; the utility
      // shuts its client down on that failure. The client uses the version VmomiVersionMapper
      // gives for the server's VIM version class.
      final Client vlsiClient = VlsiClientUtil.createAuthenticatedVlsiClient(_endpointAddress,
            httpConfig, _providerCfg.getEvdatixContext(), _authenticator, credentials,
            VmomiVersionMapper.getVersion(_vcVmomiVersion));

      // The stack, from the inside out: VimDataProvider on the client, schema caching under the
      // key "VmomiDataProvider:" plus the service type and version, then
      // NotInSupportBatchDataProvider with the executor.
      BatchDataProvider provider = new NotInSupportBatchDataProvider(
            SchemaCachingDataProviderFactory.newSchemaCachingDataProvider(
                  new VimDataProvider(vlsiClient, ProviderConverter.createConverter(
                        _providerCfg.getPropertyValueConverter(), null)),
                  _schemaCache, "VmomiDataProvider:" + _serviceTypeAndVersion),
            _executor);
      // The back-compat layer is given the same client and executor for its own calls.
      final DataProvider withBackCompat = BackCompatPropertyProviders.withVmomiBackCompat(
            provider, _tagAssociationDataProvider, null, vlsiClient, _executor, _schemaCache,
            _serviceTypeAndVersion);
      // Every layer uses the client that close shuts down, so the data provider should not be used
      // after close.
      return new DataProviderConnection() {
         @Override
         public void close() {
            vlsiClient.shutdown();
         }

         @Override
         public DataProvider getDataProvider() {
            return withBackCompat;
         }
      };
   }

   @Override
   public String toString() {
      // Names the endpoint so that connectors can be told apart in logs.
      return getClass().getSimpleName() + "(url=" + _endpointAddress + ")";
   }
}
