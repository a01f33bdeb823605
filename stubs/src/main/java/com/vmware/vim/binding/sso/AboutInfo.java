// Stand-in for the SSO admin binding data object com.vmware.vim.binding.sso.AboutInfo (outside code).
package com.vmware.vim.binding.sso;

import com.vmware.vim.binding.vmodl.DynamicData;

/** What the SSO service tells about itself. */
public class AboutInfo implements DynamicData {
   private static final long serialVersionUID = 1L;

   public String version;

   public String getVersion() {
      return version;
   }

   public void setVersion(String version) {
      this.version = version;
   }
}
