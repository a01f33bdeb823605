package com.vmware.cis.license.server.common.sso;

import java.net.URI;

/**
 * Supplies the STS and admin endpoint URIs. Either getter may throw SsoException.
 */
public interface SsoEndpointProvider {

   /**
    * Returns the STS endpoint.
    */
   URI getStsEndpoint() throws SsoException;

   /**
    * Returns the admin endpoint.
    */
   URI getAdminEndpoint() throws SsoException;

}
