package com.vmware.cis.core;

import com.vmware.vim.binding.dataservice.accesscontrol.AccessControl;
import com.vmware.vim.vmomi.server.session.Session;

import java.util.Collection;
import java.util.Set;

/**
 * Privilege checks of the authorization service, for a session's user or for a named user with
 * its groups. The privilegeCheck methods throw the binding's SecurityError when a privilege is
 * missing.
 */
public interface PrivilegeChecker {
   boolean isAllowed(String docId, String userName, Set<String> groups,
         Collection<String> privileges);

   void privilegeCheck(Session session, Collection<String> privileges);

   void privilegeCheck(String docId, Session session, Collection<String> privileges);

   Set<String> getUserPrivileges(String docId, String userName, Set<String> groups);

   /**
    * @return the access control entry of the principal on the document, null if it has none
    */
   AccessControl getAccessControl(String docId, String userName, boolean isGroup);
}
