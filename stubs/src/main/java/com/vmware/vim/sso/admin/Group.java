// Stand-in for the sign-in service admin API data object com.vmware.vim.sso.admin.Group (outside code).
package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.PrincipalId;

public class Group {
   private final PrincipalId _id;
   private final GroupDetails _details;

   public Group(PrincipalId id, GroupDetails details) {
      _id = id;
      _details = details;
   }

   public PrincipalId getId() {
      return _id;
   }

   public GroupDetails getDetails() {
      return _details;
   }
}
