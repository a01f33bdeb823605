// Stand-in for the management server binding data object com.vmware.vim.binding.vim.AboutInfo (outside code).
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.DynamicData;

/** About the management server. */
public class AboutInfo implements DynamicData {
   private static final long serialVersionUID = 1L;
   /**
    * Only three vSphere AboutInfo properties; name, apiVersion, osType and others are absent here.
    */
   private String instanceUuid;
   private String version;
   private String build;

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

   public String getBuild() {
      return build;
   }

   public void setBuild(String build) {
      this.build = build;
   }
}
