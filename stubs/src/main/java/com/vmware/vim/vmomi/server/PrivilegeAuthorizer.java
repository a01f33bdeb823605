// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.server.PrivilegeAuthorizer (outside code).
package com.vmware.vim.vmomi.server;

import java.util.List;

/** Decides whether the caller holds the object privileges a call needs (see {@link PrivilegeChecker}). */
public interface PrivilegeAuthorizer {
   void authorize(Activation activation, List<Authorizer.ObjectPrivilege> objectPrivileges,
         Authorizer.Future result);
}
