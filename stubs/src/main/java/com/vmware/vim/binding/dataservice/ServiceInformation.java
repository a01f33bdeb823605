// Stand-in for the inventory service binding data object com.vmware.vim.binding.dataservice.ServiceInformation (outside code).
package com.vmware.vim.binding.dataservice;

import com.vmware.vim.binding.vmodl.DynamicData;

/** What the inventory service tells about itself. */
public class ServiceInformation implements DynamicData {
   private static final long serialVersionUID = 1L;
   private String instanceUuid;
   private String version;

   public String getInstanceUuid() {
      return instanceUuid;
   }

   public void setInstanceUuid(String instanceUuid) {
      this.instanceUuid = instanceUuid;
   }

   public String getVersion() {
      return version;
   }

   public void setVersion(String version) {
      this.version = version;
   }
}
