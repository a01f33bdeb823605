// Stand-in for the sign-in service admin API service interface com.vmware.vim.sso.admin.RoleManagement (outside code).
package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.PrincipalId;

/**
 * Roles of principals. Needs an administrator's token.
 */
public interface RoleManagement {
   enum Role {
      GuestUser, RegularUser, Administrator
   }

   enum WSTrustRole {
      ActAsUser
   }

   /** @return false if there is no such principal */
   boolean setRole(PrincipalId principal, Role role);

   /** @return false if there is no such principal or it has the role already */
   boolean grantWSTrustRole(PrincipalId principal, WSTrustRole role);
}
