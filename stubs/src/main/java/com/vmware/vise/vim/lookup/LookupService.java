// Stand-in for the UI platform lookup service client interface com.vmware.vise.vim.lookup.LookupService (outside code).
package com.vmware.vise.vim.lookup;

import com.vmware.vim.binding.lookup.ServiceRegistration;

/** The platform's view of the lookup service: this node's id and the registrations matching a filter. */
public interface LookupService {

   String getLocalHostId();

   ServiceRegistration.Info[] getServiceRegistrationInfos(ServiceRegistration.Filter filter);
}
