/*
 * Resolves each service kind to an http URI on localhost port 1080 that differs only in its path.
 * getEndpoint picks the path for the kind and builds the URI through one helper, logging the
 * request at debug level and the result at info level.
 */
package com.vmware.cis.license.server.common.provider.impl;

import com.vmware.cis.license.server.common.provider.EndpointsProvider;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of the {@link EndpointsProvider} interface which assumes that there is port-forwarding set up such
 * that the endpoint URI is always http://localhost:1080.
 *
 */
public class EnvoyEndpointsProviderImpl implements EndpointsProvider {
   private static final Log _log = LogFactory.getLog(EnvoyEndpointsProviderImpl.class);

   private static final String HTTP_SCHEME = "http";
   private static final int ENVOY_PORT = 1080;
   private static final String LOCALHOST = "localhost";

   private static final String ANALYTICS_ENDPOINT_PATH = "/analytics/ph/api/*";
   private static final String SSO_ADMIN_ENDPOINT_PATH = "/sso-adminserver/system-sdk";
   private static final String SSO_STS_ENDPOINT_PATH = "/sts/system-STSService";
   private static final String LOOKUP_SERVICE_ENDPOINT_PATH = "/lookupservice/sdk";

   @Override
   public URI getEndpoint(EndpointType endpointType) throws URISyntaxException, IllegalArgumentException {
      _log.debug("Retrieving endpoint of type: " + endpointType);
      URI endpoint;
      switch (endpointType) {
         case AnalyticsPhApi:
            endpoint = getUriForEndpointWithPathForLocalhost(ANALYTICS_ENDPOINT_PATH);
            break;
         case SsoAdmin:
            endpoint = getUriForEndpointWithPathForLocalhost(SSO_ADMIN_ENDPOINT_PATH);
            break;
         case SsoSts:
            endpoint = getUriForEndpointWithPathForLocalhost(SSO_STS_ENDPOINT_PATH);
            break;
         case LookupService:
            endpoint = getUriForEndpointWithPathForLocalhost(LOOKUP_SERVICE_ENDPOINT_PATH);
            break;
         // Reached only for a kind not listed above; a null kind throws NullPointerException at
         // the switch before reaching here.
         default:
            throw new IllegalArgumentException("Unexpected value: " + endpointType);
      }
      _log.info("Retrieved endpoint: " + endpoint);
      return endpoint;
   }

   private URI getUriForEndpointWithPathForLocalhost(String endpointPath) throws URISyntaxException {
      return new URI(HTTP_SCHEME, null, LOCALHOST, ENVOY_PORT, endpointPath, null, null);
   }
}
