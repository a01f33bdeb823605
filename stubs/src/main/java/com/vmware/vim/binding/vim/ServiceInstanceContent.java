// Stand-in for the management server binding data object com.vmware.vim.binding.vim.ServiceInstanceContent (outside code).
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/** The management server's root objects. */
public class ServiceInstanceContent implements DynamicData {
   private static final long serialVersionUID = 1L;
   private AboutInfo about;
   private ManagedObjectReference sessionManager;

   public AboutInfo getAbout() {
      return about;
   }

   public void setAbout(AboutInfo about) {
      this.about = about;
   }

   public ManagedObjectReference getSessionManager() {
      return sessionManager;
   }

   public void setSessionManager(ManagedObjectReference sessionManager) {
      this.sessionManager = sessionManager;
   }
}
