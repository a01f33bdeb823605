// Stand-in for the sign-in service admin API service interface com.vmware.vim.sso.admin.PrincipalManagement (outside code).
package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;

/**
 * Local principals of the system domain. Needs an administrator's token.
 */
public interface PrincipalManagement {
   /** @throws InvalidPrincipalException if the name is taken or invalid */
   PrincipalId createLocalSolutionUser(String name, SolutionDetails details);

   /** @throws InvalidPrincipalException if the name is taken or invalid */
   PrincipalId createLocalGroup(String name, GroupDetails details);

   /** @throws InvalidPrincipalException if there is no such principal */
   void deleteLocalPrincipal(String name);

   /**
    * @return true if added, false if already a member
    * @throws InvalidPrincipalException if the principal or the group does not exist
    */
   boolean addUserToLocalGroup(PrincipalId principal, String groupName);
}
