// Stand-in for the lookup service binding managed object com.vmware.vim.binding.lookup.ServiceInstance (outside code).
package com.vmware.vim.binding.lookup;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.wsdlName;

/** The lookup service's root object. */
@wsdlName("LookupServiceInstance")
public interface ServiceInstance extends ManagedObject {
   ServiceContent retrieveServiceContent();
}
