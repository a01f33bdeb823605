// Stand-in for the management server binding managed object com.vmware.vim.binding.vim.ServiceInstance (outside code).
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/** The root of the management server's objects. */
@wsdlName("ServiceInstance")
public interface ServiceInstance extends ManagedObject {
   void retrieveContent(Future<ServiceInstanceContent> result);

   /** The content, read as the property "content". */
   void getContent(Future<ServiceInstanceContent> result);

   ServiceInstanceContent getContent();

   ServiceInstanceContent retrieveContent();

   /** The server's clock. */
   java.util.Calendar currentTime();

   void retrieveInternalContent(Future<InternalServiceInstanceContent> result);
}
