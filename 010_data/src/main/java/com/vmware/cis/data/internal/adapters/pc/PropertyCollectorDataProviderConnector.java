/*
 * Holds the endpoint, trust and version settings, and on each getConnection builds a new
 * authenticated VLSI client wrapped in a PropertyCollectorDataProvider. The returned connection
 * owns that client, and close shuts it down. No client is shared between connections, so each
 * connection can be closed on its own.
 */
package com.vmware.cis.data.internal.adapters.pc;

import com.vmware.cis.data.internal.adapters.vmomi.VmomiAuthenticator;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiDataProviderConfig;
import com.vmware.cis.data.internal.adapters.vmomi.impl.VlsiClientUtil;
import com.vmware.cis.data.internal.provider.AuthenticationTokenSource;
import com.vmware.cis.data.internal.provider.DataProviderConnection;
import com.vmware.cis.data.internal.provider.DataProviderConnector;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.binding.vim.version.internal.versions;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;

import java.net.URI;
import java.security.KeyStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DataProviderConnector implementation that creates a {@link PropertyCollectorDataProvider}
 *
 * @see PropertyCollectorDataProvider
 */
public final class PropertyCollectorDataProviderConnector implements DataProviderConnector {

   private static final Logger _logger = LoggerFactory
         .getLogger(PropertyCollectorDataProviderConnector.class);

   private final VmomiDataProviderConfig _vmomiCfg;
   private final URI _endpointAddress;
   private final KeyStore _trustStore;
   /**
    * Thumbprint and digest algorithm are not asserted, so they may be null, and they are passed as
    * they are to the HTTP configuration factory.
    */
   private final String _thumbprint;
   private final String _thumbprintDigestAlgorithm;
   /**
    * This is never null after construction, because determineVmomiVersionToUse replaces a null
    * with the LTS version.
    */
   private final Class<?> _vcVmomiVersion;
   private final VmomiAuthenticator _authenticator;

   public PropertyCollectorDataProviderConnector(VmomiDataProviderConfig providerCfg,
         URI endpointAddress, KeyStore trustStore, String thumbprint,
         String thumbprintDigestAlgorithm, Class<?> vcVmomiVersion,
         VmomiAuthenticator authenticator) {
      assert providerCfg != null;
      assert endpointAddress != null;
      assert trustStore != null;
      assert authenticator != null;

      _vmomiCfg = providerCfg;
      _endpointAddress = endpointAddress;
      _trustStore = trustStore;
      _thumbprint = thumbprint;
      _thumbprintDigestAlgorithm = thumbprintDigestAlgorithm;
      _vcVmomiVersion = determineVmomiVersionToUse(vcVmomiVersion);
      _authenticator = authenticator;
   }

   @Override
   public DataProviderConnection getConnection(final AuthenticationTokenSource authn) {
      assert authn != null;

      // A new HTTP configuration is created for each connection from the stored endpoint and trust
      // settings.
      final HttpConfiguration httpConfig = _vmomiCfg.getVlsiHttpConfigFactory()
            .createConfiguration(_endpointAddress, _trustStore, _thumbprint,
                  _thumbprintDigestAlgorithm);

      // The client is authenticated with the caller's token source, so each connection runs under
      // that caller's identity.
      final Client vlsiClient = VlsiClientUtil.createAuthenticatedVlsiClient(
            _endpointAddress, httpConfig, _vmomiCfg.getEvdatixContext(), _authenticator, authn,
            _vcVmomiVersion);
      final DataProvider pcProvider = new PropertyCollectorDataProvider(vlsiClient);
      return new DataProviderConnection() {

         @Override
         public void close() throws Exception {
            vlsiClient.shutdown();
         }

         @Override
         public DataProvider getDataProvider() {
            // This logs on every call to getDataProvider, not once per connection.
            _logger.debug("Data will be retrieved via PropertyCollectorDataProvider");
            return pcProvider;
         }
      };
   }

   private static Class<?> determineVmomiVersionToUse(Class<?> vcVmomiVersion) {
      // A null version falls back to versions.VIM_VERSION_LTS.
      return vcVmomiVersion == null ? versions.VIM_VERSION_LTS : vcVmomiVersion;
   }
}
