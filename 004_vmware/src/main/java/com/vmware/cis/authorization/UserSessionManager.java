package com.vmware.cis.authorization;

import com.vmware.cis.authorization.impl.LoginContext;
import com.vmware.cis.core.Principal;
import com.vmware.cis.core.exception.AuthorizationException;
import com.vmware.vim.query.core.AuthFilterInfo;
import com.vmware.vim.vmomi.server.session.Session;

import java.util.Collection;
import java.util.Set;

/**
 * The UserSessionManager manages connections and privilege checks
 * for users.
 */
public interface UserSessionManager {

   /**
    * Checks if the specified privilege is allowed on the entity for
    * the user associated with the specified session.
    */
   boolean isAllowed(Session session, String entityId,
         String privilege) throws AuthorizationException;

   /**
    * Checks if the specified privileges are allowed on the entity for
    * the user associated with the specified session.
    */
   public boolean isAllowed(Session session, String entityId,
         Collection<String> privileges) throws AuthorizationException;

   /**
    * Checks if an entity is a descendant of one of the given entities.
    */
   boolean isDescendantOf(String entityId, Set<String> ancestorIds);

   /**
    * Retrieves authorization information for the specified entity.
    */
   AuthFilterInfo getAuthInfo(String entityId);

   /**
    * Checks if the specified privilege is allowed on the VC
    * root object for the user associated with the specified session.
    */
   boolean isAllowedOnVcRoot(Session session, String privilege)
         throws AuthorizationException;

   /**
    * Checks if the specified privileges are allowed on the VC
    * root object for the user associated with the specified session.
    */
   boolean isAllowedOnVcRoot(Session session, Collection<String> privileges)
         throws AuthorizationException;

   /**
    * Checks if the user associated with the specified session is a
    * super user.
    */
   boolean isSuperuser(Session session) throws AuthorizationException;

   /**
    * Notify the UserSessionManager that connection stays alive and associate a
    * user to it.
    *
    * @param session
    * @param prin
    * @param createInMgr
    * @param loginContext the login the session was opened with, or null
    */
   void addConnection(Session session, Principal prin, boolean createInMgr,
           LoginContext loginContext) throws AuthorizationException;

   /**
    * Notify the UserSessionManager that connection has died and update the
    * user counters.
    *
    * @param prin
    */
   void removeConnection(Principal prin);

   /**
    * Check if all of the specified privileges are granted for the
    * user associated with the specified session on the root.
    *
    * @param privileges
    *    collection of privileges to check
    * @return
    *    <code>true</code> if all privileges are granted and <code>false</code>
    *    otherwise.
    */
   boolean isAllowedOnRoot(Session session, Collection<String> privileges)
         throws AuthorizationException;
}
