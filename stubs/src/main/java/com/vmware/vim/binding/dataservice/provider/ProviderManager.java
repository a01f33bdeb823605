// Stand-in for the inventory service binding managed object com.vmware.vim.binding.dataservice.provider.ProviderManager (outside code).
package com.vmware.vim.binding.dataservice.provider;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.wsdlName;

/** The providers registered with the inventory service (the project calls none of its methods). */
@wsdlName("InventoryServiceProviderManager")
public interface ProviderManager extends ManagedObject {
}
