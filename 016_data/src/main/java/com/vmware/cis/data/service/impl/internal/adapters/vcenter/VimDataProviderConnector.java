/*
 * Opens VMOMI connections to one vCenter endpoint and exposes each as a data provider. The
 * constructor stores the endpoint, trust settings and authenticator, and resolves the binding
 * version once. Each getConnection call builds a fresh HTTP configuration and authenticated
 * client, then wraps a VimDataProvider in VimDataProviderFilterableProperties. It returns a
 * connection whose close shuts that client down, so each connection obtained must be closed on its
 * own.
 */
package com.vmware.cis.data.service.impl.internal.adapters.vcenter;

import com.vmware.cis.data.internal.adapters.vmomi.VmomiAuthenticator;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiDataProviderConfig;
import com.vmware.cis.data.internal.adapters.vmomi.impl.ProviderConverter;
import com.vmware.cis.data.internal.adapters.vmomi.impl.VimDataProvider;
import com.vmware.cis.data.internal.adapters.vmomi.impl.VimDataProviderFilterableProperties;
import com.vmware.cis.data.internal.adapters.vmomi.impl.VlsiClientUtil;
import com.vmware.cis.data.internal.provider.AuthenticationTokenSource;
import com.vmware.cis.data.internal.provider.DataProviderConnection;
import com.vmware.cis.data.internal.provider.DataProviderConnector;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.binding.vim.version.internal.versions;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.core.types.VmodlVersion;

import java.net.URI;
import java.security.KeyStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VimDataProviderConnector
   implements DataProviderConnector
{
   private static final Logger _logger = LoggerFactory.getLogger(VimDataProviderConnector.class);

   private final VmomiDataProviderConfig _providerCfg;
   private final URI _endpointAddress;
   private final KeyStore _trustStore;
   private final String _thumbprint;
   private final String _thumbprintDigestAlgorithm;
   private final VmomiAuthenticator _authenticator;
   /**
    * Set from determineVmomiVersionToUse, not from the argument directly; it is used both to
    * create the client and in the version log line.
    */
   private final Class<?> _vcVmomiVersion;
   /**
    * Handed to the converter that each new connection creates.
    */
   private final String _serverGuid;

   /**
    * @param endpointAddress
    *           node EVDATIX address for the vCenter instance
    * @param serverGuid
    *           identifier of the vCenter server instance
    * @param providerCfg
    *           Provider configuration parameters.
    */
   public VimDataProviderConnector(VmomiDataProviderConfig providerCfg,
                                   URI endpointAddress,
                                   KeyStore trustStore,
                                   String thumbprint,
                                   String thumbprintDigestAlgorithm,
                                   VmomiAuthenticator authenticator,
                                   Class<?> vcVmomiVersion,
                                   String serverGuid)
   {
      // Contracts
      assert providerCfg != null;
      assert endpointAddress != null;
      assert authenticator != null;

      _providerCfg = providerCfg;
      _endpointAddress = endpointAddress;
      _trustStore = trustStore;
      _thumbprint = thumbprint;
      _thumbprintDigestAlgorithm = thumbprintDigestAlgorithm;
      _authenticator = authenticator;
      // Resolved here rather than per connection, so every connection from this connector uses the
      // same version.
      _vcVmomiVersion = determineVmomiVersionToUse(vcVmomiVersion);
      _serverGuid = serverGuid;
   }

   @Override
   public DataProviderConnection getConnection(
      AuthenticationTokenSource credentials)
   {
      // Contracts
      assert credentials != null;

      logVlsiClientVersionInDebug(_vcVmomiVersion);

      HttpConfiguration httpConfig = _providerCfg.getVlsiHttpConfigFactory()
            .createConfiguration(_endpointAddress, _trustStore,
                                 _thumbprint, _thumbprintDigestAlgorithm);
      // A new client is created for each call, using credentials from the given token source, so
      // connections do not share a client.
      final Client vlsiClient = VlsiClientUtil.createAuthenticatedVlsiClient(
            _endpointAddress, httpConfig, _providerCfg.getEvdatixContext(), _authenticator, credentials,
            _vcVmomiVersion);
      final ProviderConverter qc =
         ProviderConverter.createConverter(_providerCfg.getPropertyValueConverter(), _serverGuid);
      final DataProvider adapter =
         new VimDataProviderFilterableProperties(new VimDataProvider(vlsiClient, qc));

      return new DataProviderConnection() {

         @Override
         public void close()
         {
            // Shuts down only the client made for this connection; other connections from the same
            // connector keep their own.
            vlsiClient.shutdown();
         }

         @Override
         public DataProvider getDataProvider()
         {
            return adapter;
         }
      };
   }

   @Override
   public String toString()
   {
       // Shows only the endpoint URL, leaving trust settings and the authenticator out of the
       // text.
       return getClass().getSimpleName() + "(url=" + _endpointAddress + ")";
   }

   private void logVlsiClientVersionInDebug(Class<?> vcVmomiVersion)
   {
      // Contracts
      assert vcVmomiVersion != null;

      // Looks the class up in the Evdatix version map and logs at info level; a class missing from
      // the map is logged by its class name instead.
      VmodlVersion evdatixVersion = _providerCfg.getEvdatixContext().getEvdatixVersionMap().getVersion(vcVmomiVersion);
      if (evdatixVersion == null) {
         _logger.info("Using unknown version with class name '{}' for endpoint {}", vcVmomiVersion.getName(), _endpointAddress);
         return;
      }
      _logger.info("Using version '{}/{}' for endpoint {}",
                   evdatixVersion.getNamespace(), evdatixVersion.getVersionId(), _endpointAddress);
   }

   /**
    * Maps a VIM binding version to the vcint binding at the same position, relying on both lists
    * being ordered in parallel. For example, a class at index 2 of VIM_VERSIONS_LIST yields entry
    * 2 of VCINT_VERSIONS_LIST when that list has at least 3 entries. If it has only 2, index 2 is
    * out of range and the class is returned unchanged, as is a class not found in the VIM list.
    */
   private static Class<?> determineVmomiVersionToUse(Class<?> vcVmomiVersion)
   {
      // Fall back to the LTS version when no VC version is known.
      if (vcVmomiVersion == null) {
         return versions.VIM_VERSION_LTS;
      }

      // Check if the VC version is among the VMOMI bindings that we know about.
      int vimIndex = versions.VIM_VERSIONS_LIST.indexOf(vcVmomiVersion);
      if (vimIndex < 0) {
         return vcVmomiVersion;
      }
      // Keeps get from going past the end of the vcint list when it is shorter than the VIM list.
      if (vimIndex >= com.vmware.vim.binding.vcint.version.internal.versions.VCINT_VERSIONS_LIST.size()) {
         return vcVmomiVersion;
      }

      // Lookup the corresponding vcint version
      return com.vmware.vim.binding.vcint.version.internal.versions.VCINT_VERSIONS_LIST.get(vimIndex);
   }

}
