// Stand-in for the inventory service's managed object InventoryService:service (outside code).
package com.vmware.vim.query.server;

import com.vmware.vim.binding.dataservice.Service;
import com.vmware.vim.binding.dataservice.ServiceInformation;
import com.vmware.vim.vmomi.core.Future;

/** Tells the service's instance id. */
class ServiceImpl extends InventoryServer.Mo implements Service {
   private final InventoryServer _server;

   ServiceImpl(InventoryServer server) {
      super(server, "InventoryService", "service");
      _server = server;
   }

   @Override
   public void getInfo(Future<ServiceInformation> result) {
      ServiceInformation info = new ServiceInformation();
      info.setInstanceUuid(_server.getInstanceUuid());
      info.setVersion("1.0");
      result.set(info);
   }
}
