// Stand-in for the management server binding data object com.vmware.vim.binding.vim.UserSession (outside code).
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.DynamicData;

/** A login session of the management server. */
public class UserSession implements DynamicData {
   private static final long serialVersionUID = 1L;
   private String key;
   private String userName;

   public String getKey() {
      return key;
   }

   public void setKey(String key) {
      this.key = key;
   }

   public String getUserName() {
      return userName;
   }

   public void setUserName(String userName) {
      this.userName = userName;
   }
}
