package com.vmware.cis.data.internal.adapters.tagging;

import com.vmware.cis.data.internal.adapters.federation.IdentifiableServiceInstance;
import com.vmware.cis.data.internal.adapters.federation.ServiceEndpointDiscovery;
import com.vmware.cis.data.internal.adapters.lookup.ServiceEndpointInfo;
import com.vmware.cis.data.internal.adapters.lookup.ServiceLocator;
import com.vmware.vcenter.apigw.api.sso.SsoDomain;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 *
 * Tagging discovery utilities.
 *
 */
public final class TaggingDiscovery {

   private static final String PRODUCT_CIS = "com.vmware.cis";
   private static final String SERVICE_TYPE_INVSVC = "cs.inventory";
   private static final String ENDPOINT_INVSVC_VAPI = "com.vmware.cis.inventory.vapi";
   private static final String PROTOCOL_VAPI = "vapi.json.https";

   /**
    * Discover cs.inventory tagging endpoints using the provided
    * serviceLocator.
    */
   public static Collection<ServiceEndpointInfo> findTaggingEndpoints(ServiceLocator serviceLocator) {
      Validate.notNull(serviceLocator);
      return serviceLocator.findServiceEndpoints(PRODUCT_CIS, SERVICE_TYPE_INVSVC, ENDPOINT_INVSVC_VAPI,
            PROTOCOL_VAPI);
   }

   /**
    * Of all provided cs.inventory endpoints return the one to be used for
    * tag and category data.
    *
    * An HTTP (plain) endpoint is chosen first if present. Otherwise, of the
    * supported endpoints, the first one in the local SSO domain is chosen, or
    * the first supported endpoint if none matches or the local SSO domain is
    * unknown. Returns null if there is no supported endpoint.
    */
   public static ServiceEndpointInfo chooseEndpointForTagAndCategoryData(
         Collection<ServiceEndpointInfo> taggingEndpoints,
         Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode,
         SsoDomain localSsoDomain) {
      // "First" follows the iteration order of the supplied collection.
      assert taggingEndpoints != null;

      for (final ServiceEndpointInfo e : taggingEndpoints) {
         // A plain http endpoint is returned before the supported filter and the domain match are
         // applied.
         if ("http".equals(e.getUrl().getScheme())) {
            return e;
         }
      }

      final Collection<ServiceEndpointInfo> supportedEndpoints =
            ServiceEndpointDiscovery.onlySupported(taggingEndpoints, vpxdInstanceIdByNode);
      if (supportedEndpoints.isEmpty()) {
         return null;
      }
      // When the local domain is unknown, the first supported endpoint is used.
      if (localSsoDomain == null) {
         return supportedEndpoints.iterator().next();
      }
      for (final ServiceEndpointInfo e : supportedEndpoints) {
         final SsoDomain endpointDomain = e.getSsoDomain();
         // equals is called on the local domain, so an endpoint with a null domain never matches.
         if (localSsoDomain.equals(endpointDomain)) {
            return e;
         }
      }
      // Return an endpoint even if not on the local SSO domain
      return supportedEndpoints.iterator().next();
   }

}
