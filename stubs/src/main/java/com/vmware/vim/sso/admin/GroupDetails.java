// Stand-in for the sign-in service admin API data object com.vmware.vim.sso.admin.GroupDetails (outside code).
package com.vmware.vim.sso.admin;

public class GroupDetails {
   private final String _description;

   public GroupDetails(String description) {
      _description = description;
   }

   public String getDescription() {
      return _description;
   }
}
