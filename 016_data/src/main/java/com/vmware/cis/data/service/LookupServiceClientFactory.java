package com.vmware.cis.data.service;

import com.vmware.vim.binding.lookup.ServiceRegistration;

/**
 * Gives the client of the lookup service's service registrations.
 */
public interface LookupServiceClientFactory {

   ServiceRegistration getLookupService();
}
