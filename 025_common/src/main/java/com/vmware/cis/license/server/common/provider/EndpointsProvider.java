/*
 * Maps each of four named service kinds to a URI, which may fail with URISyntaxException.
 */
package com.vmware.cis.license.server.common.provider;

import java.net.URI;
import java.net.URISyntaxException;

public interface EndpointsProvider {
   enum EndpointType {
      AnalyticsPhApi,
      SsoAdmin,
      SsoSts,
      LookupService
   }

   URI getEndpoint(EndpointType endpointKind) throws URISyntaxException;
}
