// Stand-in for the management server binding data object com.vmware.vim.binding.vim.InternalServiceInstanceContent (outside code).
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/** The management server's internal root objects. */
public class InternalServiceInstanceContent implements DynamicData {
   private static final long serialVersionUID = 1L;
   private ManagedObjectReference serviceDirectory;

   public ManagedObjectReference getServiceDirectory() {
      return serviceDirectory;
   }

   public void setServiceDirectory(ManagedObjectReference serviceDirectory) {
      this.serviceDirectory = serviceDirectory;
   }
}
