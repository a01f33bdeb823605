// Stand-in for the lookup service binding data object com.vmware.vim.binding.lookup.ServiceContent (outside code).
package com.vmware.vim.binding.lookup;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/** The lookup service's content: the references to its managed objects. */
public class ServiceContent implements DynamicData {
   private static final long serialVersionUID = 1L;

   public ManagedObjectReference serviceRegistration;

   public ServiceContent() {
   }

   public ServiceContent(ManagedObjectReference serviceRegistration) {
      this.serviceRegistration = serviceRegistration;
   }

   public ManagedObjectReference getServiceRegistration() {
      return serviceRegistration;
   }

   public void setServiceRegistration(ManagedObjectReference serviceRegistration) {
      this.serviceRegistration = serviceRegistration;
   }
}
