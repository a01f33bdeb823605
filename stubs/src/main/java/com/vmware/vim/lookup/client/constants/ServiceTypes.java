// Stand-in for the lookup client library's com.vmware.vim.lookup.client.constants.ServiceTypes (outside code).
package com.vmware.vim.lookup.client.constants;

import com.vmware.vim.binding.lookup.ServiceRegistration.ServiceType;

/** Service types of the platform services found through the lookup service. */
public final class ServiceTypes {
   /** The sign-in service (STS and SSO admin). */
   public static final ServiceType SSO = new ServiceType("com.vmware.cis", "cs.identity");
   /** The inventory service. */
   public static final ServiceType IS = new ServiceType("com.vmware.cis", "cs.inventory");

   private ServiceTypes() {
   }
}
