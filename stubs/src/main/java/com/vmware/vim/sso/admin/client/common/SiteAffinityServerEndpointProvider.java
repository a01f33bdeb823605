// Stand-in for the SSO admin client library's com.vmware.vim.sso.admin.client.common.SiteAffinityServerEndpointProvider (outside code).
package com.vmware.vim.sso.admin.client.common;

import java.net.URI;

/**
 * Chooses the SSO service endpoint of the client's site: the stand-ins serve one site at one
 * address, so that address is the endpoint.
 */
public class SiteAffinityServerEndpointProvider
      extends com.vmware.vim.lookup.client.SiteAffinityServerEndpointProvider {

   public SiteAffinityServerEndpointProvider(URI uri) {
      super(uri);
   }
}
