// Stand-in for the lookup client library's com.vmware.vim.lookup.client.constants.EndpointTypes (outside code).
package com.vmware.vim.lookup.client.constants;

import com.vmware.vim.binding.lookup.ServiceRegistration.EndpointType;

/** Endpoint types of the sign-in service's registration. */
public final class EndpointTypes {
   /** The token service (WS-Trust). */
   public static final EndpointType SSO_STS = new EndpointType("wsTrust", "com.vmware.cis.cs.identity.sso");
   /** The SSO administration service (vmomi). */
   public static final EndpointType SSO_ADMIN = new EndpointType("vmomi", "com.vmware.cis.cs.identity.admin");

   private EndpointTypes() {
   }
}
