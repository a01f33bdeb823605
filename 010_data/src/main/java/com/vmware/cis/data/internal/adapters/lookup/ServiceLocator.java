package com.vmware.cis.data.internal.adapters.lookup;

import com.vmware.cis.data.config.ServiceConfiguration;
import com.vmware.cis.data.internal.adapters.federation.ServiceEndpointDiscovery;
import com.vmware.cis.data.provider.feature.FeatureStates;
import com.vmware.vim.binding.lookup.ServiceRegistration.Endpoint;
import com.vmware.vim.binding.lookup.ServiceRegistration.Info;
import com.vmware.vise.util.client.configuration.ConfigurationService;

import java.net.URI;
import java.util.Collection;

/**
 * Finds service endpoints. The static helpers decide how endpoint URLs are rewritten for local
 * access: to the local host for services of this node, through the Envoy sidecar where used.
 */
public interface ServiceLocator {

   /** System property: whether vCenter (VIM) services are reached through the Envoy sidecar. */
   String ENVOY_SIDECAR_PROPERTY = "cis.data.envoySidecar";
   /** System property: the Envoy sidecar port on the local host. */
   String ENVOY_PORT_PROPERTY = "cis.data.envoyPort";
   /** System property: fling mode, in which URLs are never rewritten to the local host. */
   String FLING_MODE_PROPERTY = "cis.data.flingMode";
   /** Setting of the {@link ConfigurationService}: development mode. */
   String DEV_MODE_SETTING = "devMode";

   /**
    * Finds the endpoints of the services matching the given parts; a {@code null} part matches
    * anything.
    */
   Collection<ServiceEndpointInfo> findServiceEndpoints(String productId, String serviceType,
         String endpointType, String endpointProtocol);

   static boolean shouldUseEnvoyAsSidecar(FeatureStates featureStates,
         ServiceConfiguration serviceConfiguration) {
      return Boolean.getBoolean(ENVOY_SIDECAR_PROPERTY);
   }

   static boolean isDevMode(ConfigurationService configurationService) {
      return configurationService != null
            && Boolean.parseBoolean(configurationService.getProperty(DEV_MODE_SETTING));
   }

   /** A service is local when it runs on the node of this host. */
   static boolean isServiceLocal(String localHostId, Info service) {
      return localHostId != null && localHostId.equals(service.getNodeId());
   }

   static boolean inFlingMode() {
      return Boolean.getBoolean(FLING_MODE_PROPERTY);
   }

   /** Points the endpoint at the local host, keeping scheme, port and path. */
   static void applyLocalUrl(Endpoint endpoint) {
      URI url = endpoint.getUrl();
      endpoint.setUrl(URI.create(url.getScheme() + "://localhost"
            + (url.getPort() > 0 ? ":" + url.getPort() : "") + url.getRawPath()));
   }

   /**
    * Points the endpoint at the Envoy sidecar of the local host:
    * "http://localhost:&lt;port&gt;/&lt;http version&gt;/&lt;host&gt;/&lt;port&gt;&lt;path&gt;",
    * the host being "localhost" for local services.
    */
   static void applyEnvoyUrl(Endpoint endpoint, EnvoyHttpVersion httpVersion,
         boolean isServiceLocal) {
      URI url = endpoint.getUrl();
      int port = url.getPort() > 0 ? url.getPort() : 443;
      String host = isServiceLocal ? "localhost" : url.getHost();
      endpoint.setUrl(URI.create("http://localhost:" + Integer.getInteger(ENVOY_PORT_PROPERTY, 1080)
            + "/" + httpVersion + "/" + host + "/" + port + url.getRawPath()));
   }

   /** The VIM (vmomi) services: vCenter and the storage monitoring service. */
   static boolean isEvdatix1Service(String serviceType) {
      return ServiceEndpointDiscovery.SERVICE_TYPE_VC.equals(serviceType)
            || ServiceEndpointDiscovery.SERVICE_TYPE_SMS.equals(serviceType);
   }
}
