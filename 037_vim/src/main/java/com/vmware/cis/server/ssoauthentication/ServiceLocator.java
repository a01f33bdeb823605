package com.vmware.cis.server.ssoauthentication;

import com.vmware.cis.server.ssoauthentication.exception.ServiceNotFoundException;

import java.net.URI;
import java.net.URL;

/**
 * Finds the sign-in (SSO) service's endpoints.
 */
public interface ServiceLocator {

   /** The SSO administration endpoint. */
   Endpoint getSsoAdminEndpoint() throws ServiceNotFoundException;

   /** The security token service (STS) endpoint. */
   Endpoint getStsEndpoint() throws ServiceNotFoundException;

   /** An endpoint's address, as URI and as URL. */
   final class Endpoint {
      public final URI uri;
      public final URL url;

      public Endpoint(URI uri, URL url) {
         this.uri = uri;
         this.url = url;
      }
   }
}
