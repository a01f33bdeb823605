// Stand-in for the inventory service binding managed object com.vmware.vim.binding.dataservice.Service (outside code).
package com.vmware.vim.binding.dataservice;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/** The inventory service itself. */
@wsdlName("InventoryService")
public interface Service extends ManagedObject {
   void getInfo(Future<ServiceInformation> result);
}
