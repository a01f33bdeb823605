// Stand-in for the SSO admin binding data object com.vmware.vim.binding.sso.admin.ServiceContent (outside code).
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/** The SSO admin service's content: the references to its managed objects. */
public class ServiceContent implements DynamicData {
   private static final long serialVersionUID = 1L;

   public ManagedObjectReference configurationManagementService;

   public ManagedObjectReference getConfigurationManagementService() {
      return configurationManagementService;
   }

   public void setConfigurationManagementService(ManagedObjectReference configurationManagementService) {
      this.configurationManagementService = configurationManagementService;
   }
}
