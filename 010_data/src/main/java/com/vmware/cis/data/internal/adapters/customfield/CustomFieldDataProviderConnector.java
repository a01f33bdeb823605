/*
 * Builds data provider connections for the custom fields of one endpoint. Each getConnection call
 * creates its own authenticated VLSI client from the stored endpoint, trust settings and
 * authenticator, with the caller's token source and the LTS VIM version. It wraps that client in a
 * CustomFieldAssociationDataProvider backed by a VimCustomFieldsManagerRepository. Closing the
 * returned connection shuts that client down, after which the provider cannot reach the server.
 */
package com.vmware.cis.data.internal.adapters.customfield;

import com.vmware.cis.data.internal.adapters.vmomi.VmomiAuthenticator;
import com.vmware.cis.data.internal.adapters.vmomi.impl.HttpConfigurationFactory;
import com.vmware.cis.data.internal.adapters.vmomi.impl.VlsiClientUtil;
import com.vmware.cis.data.internal.provider.AuthenticationTokenSource;
import com.vmware.cis.data.internal.provider.DataProviderConnection;
import com.vmware.cis.data.internal.provider.DataProviderConnector;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.binding.vim.version.internal.versions;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.core.types.VmodlContext;

import java.net.URI;
import java.security.KeyStore;

/**
 * Connects to the custom fields of a vCenter ({@link CustomFieldAssociationDataProvider}).
 */
public final class CustomFieldDataProviderConnector implements DataProviderConnector {

   private final VmodlContext _evdatixContext;
   private final HttpConfigurationFactory _httpConfigFactory;
   private final URI _endpointAddress;
   private final KeyStore _trustStore;
   private final String _thumbprint;
   private final String _thumbprintDigestAlgorithm;
   /**
    * Used only in toString, to tell connectors apart in logs.
    */
   private final String _serviceUuid;
   private final VmomiAuthenticator _authenticator;

   public CustomFieldDataProviderConnector(VmodlContext evdatixContext,
         HttpConfigurationFactory httpConfigFactory, URI endpointAddress, KeyStore trustStore,
         String thumbprint, String thumbprintDigestAlgorithm, String serviceUuid,
         VmomiAuthenticator authenticator) {
      assert httpConfigFactory != null;
      assert endpointAddress != null;
      assert authenticator != null;
      _evdatixContext = evdatixContext;
      _httpConfigFactory = httpConfigFactory;
      _endpointAddress = endpointAddress;
      _trustStore = trustStore;
      _thumbprint = thumbprint;
      _thumbprintDigestAlgorithm = thumbprintDigestAlgorithm;
      _serviceUuid = serviceUuid;
      _authenticator = authenticator;
   }

   @Override
   public DataProviderConnection getConnection(AuthenticationTokenSource authn) {
      // A fresh HTTP configuration is built on every call from the endpoint, trust store,
      // thumbprint and digest algorithm, so connections share no client state.
      final Client client = VlsiClientUtil.createAuthenticatedVlsiClient(_endpointAddress,
            _httpConfigFactory.createConfiguration(_endpointAddress, _trustStore, _thumbprint,
                  _thumbprintDigestAlgorithm),
            _evdatixContext, _authenticator, authn, versions.VIM_VERSION_LTS);
      // The repository and the provider hold this one client, and the connection's close is the
      // only place here that releases it.
      final DataProvider provider =
            new CustomFieldAssociationDataProvider(new VimCustomFieldsManagerRepository(client));
      return new DataProviderConnection() {
         @Override
         public void close() {
            // Shuts down only the client of this connection; other connections from the same
            // connector each have their own.
            client.shutdown();
         }

         @Override
         public DataProvider getDataProvider() {
            return provider;
         }
      };
   }

   @Override
   public String toString() {
      return "CustomFieldDataProviderConnector(url=" + _endpointAddress + ", service="
            + _serviceUuid + ")";
   }
}
