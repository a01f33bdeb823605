// Stand-in for the sign-in service admin API data object com.vmware.vim.sso.admin.SolutionUser (outside code).
package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.PrincipalId;

public class SolutionUser {
   private final PrincipalId _id;
   private final SolutionDetails _details;

   public SolutionUser(PrincipalId id, SolutionDetails details) {
      _id = id;
      _details = details;
   }

   public PrincipalId getId() {
      return _id;
   }

   public SolutionDetails getDetails() {
      return _details;
   }
}
