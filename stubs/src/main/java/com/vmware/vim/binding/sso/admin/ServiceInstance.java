// Stand-in for the SSO admin binding managed object com.vmware.vim.binding.sso.admin.ServiceInstance (outside code).
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.wsdlName;

@wsdlName("SsoAdminServiceInstance")
public interface ServiceInstance extends ManagedObject {
   ServiceContent retrieveServiceContent();
}
