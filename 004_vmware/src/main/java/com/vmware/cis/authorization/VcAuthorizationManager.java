package com.vmware.cis.authorization;

import com.vmware.cis.authorization.client.DocHierarchyPlugin;
import com.vmware.vim.query.core.AuthFilterInfo;
import com.vmware.cis.core.Permission;
import com.vmware.cis.core.Principal;
import com.vmware.cis.core.exception.AuthorizationException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Handles authorization for PSC/VC operations.
 */
public interface VcAuthorizationManager {

   /**
    * Check if the specified principal is allowed for log in into
    * the Vc system.
    *
    * @param prin
    *    PSC principal
    */
   boolean isLoginAllowed(Principal prin)
         throws AuthorizationException;


   /**
    * Queries whether the specified principal is a super-user.
    *
    * @param prin
    *    PSC principal
    */
   boolean isSuperuser(Principal prin)
         throws AuthorizationException;

   /**
    * Check if the specified privilege is granted for the
    * specified user on the specified entity.
    *
    * @param prin
    *    PSC principal
    * @param entityId
    *    VC identifier of the entity
    * @param privilege
    *    a privilege to check
    *
    * @return <code>true</code> if the privilege is granted and <code>false</code>
    *    otherwise.
    */
   boolean isAllowed(Principal prin, String entityId,
         String privilege) throws AuthorizationException;

   /**
    * Check if all of the specified privileges are granted for the
    * specified user on the specified entity.
    *
    * @param prin
    *    PSC principal
    * @param entityId
    *    VC identifier of the entity
    * @param privileges
    *    collection of privileges to check
    * @return
    *    <code>true</code> if all privileges are granted and <code>false</code>
    *    otherwise.
    */
   boolean isAllowed(Principal prin, String entityId,
         Collection<String> privileges) throws AuthorizationException;

   /**
    * Check if the specified privilege is granted for the
    * specified user on root object.
    *
    * @param prin
    *    PSC principal
    * @param privilege
    *    a privilege to check
    * @return
    *    <code>true</code> if the privilege is granted and <code>false</code>
    *    otherwise.
    */
   boolean isAllowedOnVcRoot(Principal prin, String privilege)
         throws AuthorizationException;

   /**
    * Check if all of the specified privileges are granted for the
    * specified user on root object.
    *
    * @param prin
    *    PSC principal
    * @param privileges
    *    collection of privileges to check
    *
    * @return
    *    <code>true</code> if all privileges are granted and <code>false</code>
    *    otherwise.
    */
   boolean isAllowedOnVcRoot(Principal prin, Collection<String> privileges)
         throws AuthorizationException;

   /**
    * Check if all of the specified privileges are granted for the
    * specified user on the root.
    *
    * @param prin
    *    PSC principal
    * @param privileges
    *    collection of privileges to check
    * @return
    *    <code>true</code> if all privileges are granted and <code>false</code>
    *    otherwise.
    */
   boolean isAllowedOnRoot(Principal prin, Collection<String> privileges)
         throws AuthorizationException;

   /**
    * Get the permission of the VC entity.
    */
   LinkedHashMap<String, Collection<Permission>> getPermission(String scope)
         throws AuthorizationException;

   /**
    * Queries whether an entity is a descendant of one of the given entities.
    */
   boolean isDescendantOf(String entityId, Set<String> ancestorIds);

   /**
    * Get the set of privileges of the user on the VC entity.
    */
   Set<String> getUserPrivileges(Principal prin, String scope)
         throws AuthorizationException;

   /**
    * Get the authorization information of the VC entity.
    */
   AuthFilterInfo getAuthInfo(String entityId);

   /**
    * Set hierarchy plugin be used by the authorization manager.
    *
    * @param plugin
    *    The hierarchy plugin.
    */
   void setHierarchyPlugin(DocHierarchyPlugin plugin);
}
