// Stand-in for the management server binding managed object com.vmware.vim.binding.vim.ServiceDirectory (outside code).
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/** The service endpoints the management server knows. */
@wsdlName("ServiceDirectory")
public interface ServiceDirectory extends ManagedObject {
   void queryServiceEndpointList(Future<ServiceEndpoint[]> result);

   /** An endpoint of a service. */
   class ServiceEndpoint implements DynamicData {
      private static final long serialVersionUID = 1L;
      private String key;
      public String instanceUuid;
      private String instanceName;
      private String protocol;
      private String url;

      public String getKey() {
         return key;
      }

      public void setKey(String key) {
         this.key = key;
      }

      public String getInstanceUuid() {
         return instanceUuid;
      }

      public void setInstanceUuid(String instanceUuid) {
         this.instanceUuid = instanceUuid;
      }

      public String getInstanceName() {
         return instanceName;
      }

      public void setInstanceName(String instanceName) {
         this.instanceName = instanceName;
      }

      public String getProtocol() {
         return protocol;
      }

      public void setProtocol(String protocol) {
         this.protocol = protocol;
      }

      public String getUrl() {
         return url;
      }

      public void setUrl(String url) {
         this.url = url;
      }
   }
}
