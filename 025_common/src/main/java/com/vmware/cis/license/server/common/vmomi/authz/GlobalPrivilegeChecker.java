package com.vmware.cis.license.server.common.vmomi.authz;

import com.vmware.vim.vmomi.server.session.Session;

/**
 * Provides mechanism for checking whether global privileges are granted to a
 * session.
 */
public interface GlobalPrivilegeChecker
{
   /**
    * Returns true if session is granted specified global privilege, false otherwise.
    *
    * @param privilegeId
    */
   boolean hasGlobalPrivilege(Session session, String privilegeId);
}
