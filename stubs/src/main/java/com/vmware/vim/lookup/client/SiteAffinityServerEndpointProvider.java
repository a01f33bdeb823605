// Stand-in for the lookup client library's com.vmware.vim.lookup.client.SiteAffinityServerEndpointProvider (outside code).
package com.vmware.vim.lookup.client;

import java.net.URI;

/**
 * Chooses the lookup service endpoint of the client's site. The stand-in lookup service has one
 * site served at one address, so that address is the endpoint.
 */
public class SiteAffinityServerEndpointProvider {

   private final URI _lsUri;

   public SiteAffinityServerEndpointProvider(URI lsUri) {
      _lsUri = lsUri;
   }

   public URI getServerEndpoint() {
      return _lsUri;
   }
}
