// Stand-in for the lookup service's root object (outside code): serves com.vmware.vim.binding.lookup.ServiceInstance.
package com.vmware.vim.lookup.server;

import com.vmware.vim.binding.lookup.ServiceContent;
import com.vmware.vim.binding.lookup.ServiceInstance;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.ManagedObjectBase;

/** The root object clients start from: it hands out the reference of the registry. */
public class ServiceInstanceImpl extends ManagedObjectBase implements ServiceInstance {

   private final ManagedObjectReference _serviceRegistration;

   public ServiceInstanceImpl(ManagedObjectReference serviceRegistration, AdapterServer adapterServer) {
      super("ServiceInstance", adapterServer);
      _serviceRegistration = serviceRegistration;
   }

   @Override
   public ServiceContent retrieveServiceContent() {
      return new ServiceContent(_serviceRegistration);
   }
}
