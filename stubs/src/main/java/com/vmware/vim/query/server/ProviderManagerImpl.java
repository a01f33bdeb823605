// Stand-in for the inventory service's managed object InventoryServiceProviderManager:ds-provider-mgr (outside code).
package com.vmware.vim.query.server;

import com.vmware.vim.binding.dataservice.provider.ProviderManager;

/** The provider manager (no method of it is called). */
class ProviderManagerImpl extends InventoryServer.Mo implements ProviderManager {
   ProviderManagerImpl(InventoryServer server) {
      super(server, "InventoryServiceProviderManager", "ds-provider-mgr");
   }
}
