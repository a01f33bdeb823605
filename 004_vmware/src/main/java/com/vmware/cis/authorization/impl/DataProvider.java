package com.vmware.cis.authorization.impl;

import com.vmware.vim.query.core.AuthFilterInfo;
import com.vmware.cis.core.Permission;
import com.vmware.cis.core.Principal;
import com.vmware.cis.core.PrivilegeData;
import com.vmware.cis.core.RoleData;
import com.vmware.cis.core.exception.AuthorizationException;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * This interface provides the principal and permission data that is used for making
 * authorization decisions.
 * 
 * It also allows setting an invalidation callback.
 * 
 */

public interface DataProvider {
   /**
    * Keyed by object id. Only objects that have permissions set on them appear.
    */
   public Map<String,Collection<Permission>> getPermissions() throws AuthorizationException;

   /**
    * AuthorizationProvider returns an empty collection, not null, for an object with no
    * permissions of its own.
    */
   public Collection<Permission> getPermissions(String objectId) throws AuthorizationException;

   /**
    * Get the authorization object for the specified object.
    * @param objectId id of the object.
    * @return The authorization object for the specified object.
    */
   public String getAuthObject(String objectId) throws AuthorizationException;

   /**
    * Get a list of a parent chains for the given entities.
    * @param entities a collection of entities.
    * @param includeAlternates should we include alt parents.
    * @return parent chains.
    */
   public ParentChainMap getParentChains(Collection<String> entities, boolean includeAlternates)
         throws AuthorizationException;

   /**
    * Get a list of the parent chain for a given entity.
    * @param entity The entity.
    * @param includeAlternates should we include alt parents.
    * @return parent chain.
    */
   public ParentChainMap getParentChains(String entity, boolean includeAlternates)
         throws AuthorizationException;

   /**
    * Get a list of all root entities.
    * @return Collection of IDs.
    */
   public Collection<String> getAllRootObjectIds() throws AuthorizationException;

   /**
    * Get the root entity of the vCenter provider.
    * @return id of the vCenter root entity, or null if there is none.
    */
   public String getVcRootObjectId()
         throws AuthorizationException;

   /**
    * Get the root entity of the provider with the given uuid.
    * @param providerUuid The provider uuid.
    * @return id of the provider root entity, or null if there is none.
    */
   public String getProviderRootObjectId(String providerUuid)
         throws AuthorizationException;

   /**
    * AuthorizationProvider hands the callback to each cache it reads from. The system view
    * privilege cache gets it only when one is configured.
    */
   public void setInvalidationCallback(InvalidationCallback cb);

   /** Use this method to check if an object has any ancestor in the specified list of
    * objects.
    *
    * @param objectId The object to check
    * @param ancestorObjectIds list of objects to check against
    * @return {true} if objectId has any ancestor in ancestorObjectIds
    */
   public boolean isDescendantOf(final String objectId, final Set<String> ancestorObjectIds);

   /**
    * Get authfilter info for the specified object.
    * @param objectId The object to get the authFilterInfo.
    * @return authfilterinfo if found, null otherwise.
    */
   public AuthFilterInfo getAuthInfo(final String objectId);

   /**
    * Get all the raw roles
    * @return roles
    */
   public Map<Long,RoleData> getRoles();

   /**
    * Get all the privileges keyed by privIds
    */
   public Map<String,PrivilegeData> getPrivileges();

   /**
    * Check if a user has an implied System.View privilege on the specified object.
    */
   public boolean hasImpliedSysViewPrivilege(final String objectId, Principal user);
}
