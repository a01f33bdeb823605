package com.vmware.cis.authorization.client;

import com.vmware.cis.authorization.client.exception.AuthorizationClientException;
import com.vmware.vim.binding.dataservice.accesscontrol.AccessControl;
import com.vmware.vim.binding.dataservice.accesscontrol.AclMapping;
import com.vmware.vim.binding.dataservice.accesscontrol.AuthorizationService;
import com.vmware.vim.binding.dataservice.accesscontrol.Principal;
import com.vmware.vim.binding.dataservice.accesscontrol.Privilege;
import com.vmware.vim.binding.dataservice.accesscontrol.Role;
import com.vmware.vim.binding.dataservice.fault.NotFoundFault;

import java.net.URI;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.TimeoutException;

/**
 *
 * Authorization service client.
 */
public interface AuthorizationServiceClient {

    /**
     *
     * Adds access control to a resource.
     *
     * Note: This API is synchronous, meaning REST call does not return until
     * the sync() with proper timeout() returns.
     *
     * @param resource
     *            The resource for which we are adding the access list.
     * @param acls
     *            The list of access control entries.
     *
     * @throws NotFoundFault the requested resource is not found
     * @throws AuthorizationClientException
     */
    public void addAccessControlList(URI resource, Collection<AccessControl> acls)
            throws NotFoundFault, AuthorizationClientException;

    /**
     *
     * Adds access control to the global scope.
     *
     * Note: This API is synchronous, meaning REST call does not return until
     * the sync() with proper timeout() returns.
     *
     * @param acls
     *            The list of access control entries.
     */
    public void addGlobalAccessControlList(Collection<AccessControl> acls)
            throws AuthorizationClientException;
    /**
     *
     * Adds privilege or updates the existing one.
     *
     * Note: This API is synchronous, meaning REST call does not return until
     * the sync() with proper timeout() returns.
     *
     * @param id
     *            The privilege identifier.
     *
     * @param groupId
     *            The privilege group identifier.
     * @param description
     *            A human readable descriptor.
     * @param isOnParent
     *            The flag specifying if the privilege propagates to the
     *          children down the hierarchy.
     *
     */
    public Privilege addOrUpdatePrivilege(
            String id,
            String groupId,
            String description,
            boolean isOnParent)
            throws AuthorizationClientException;

    /**
     *
     * Update the role.
     *
     * Note: This API is synchronous, meaning REST call does not return until
     * the sync() with proper timeout() returns.
     *
     * @param role
     *            The role to be updated or added.
     * @return Role The added role.
     */
    public Role updateRole(Role role) throws NotFoundFault, AuthorizationClientException;

    /**
     *
     * Update the role.
     *
     * Note: This API is synchronous, meaning REST call does not return until
     * the sync() with proper timeout() returns.
     *
     * @param tenantUri of the tenant
     * @param role
     *            The role to be updated or added.
     *
     * @return Added role
     */
    public Role updateTenantRole(URI tenantUri, Role role) throws NotFoundFault, AuthorizationClientException;
    /**
     *
     * Adds role to the system.
     *
     * Note: This API is synchronous, meaning REST call does not return until
     * the sync() with proper timeout() returns.
     *
     * @param name
     *            The role name.
     * @param description
     *            The role description.
     * @param privileges
     *            The privileges associated with the role.
     * @return Added role
     *
     */
    public Role addRole(String name, String description, Collection<String> privileges)
            throws AuthorizationClientException;

    /**
     *
     * Adds role to specified tenant.
     *
     * Note: This API is synchronous, meaning REST call does not return until
     * the sync() with proper timeout() returns.
     *
     * @param name
     *            The role name.
     * @param description
     *            The role description.
     * @param privileges
     *            The privileges associated with the role.
     * @return Added role
     */
    public Role addTenantRole(URI tenantUri, String name, String description, Collection<String> privileges)
            throws AuthorizationClientException;

    /**
     *
     * Deletes privilege.
     *
     * Note: This API is synchronous, meaning REST call does not return until
     * the sync() with proper timeout() returns.
     *
     * @param id
     *            The privilege identifier.
     * @return True if deleted.
     */
    public boolean deletePrivilege(String id) throws AuthorizationClientException;

    /**
     *
     * Deletes role with specified id.
     *
     * Note: This API is synchronous, meaning REST call does not return until
     * the sync() with proper timeout() returns.
     *
     * @param id
     *            The role id.
     * @param deletePropertiesInvalid set to true if delete should be proceeded despite
     *                                invalid properties
     * @return True if deleted.
     */
    public boolean deleteRole(long id, boolean deletePropertiesInvalid)
            throws AuthorizationClientException;

  /**
   *
   * Deletes role with specified id, if force is true will force mutable role getting deleted
   * If force is false, same functionality as deleteRole
   *
   * Note: This API is synchronous, meaning REST call does not return until
   * the sync() with proper timeout() returns.
   *
   * @param id
   *            The role id.
   * @param force set to true to force mutable role being deleted
   * @return True if deleted.
   * @throws AuthorizationClientException
   */
  public boolean deleteRoleWithForceOption(long id, boolean force)
      throws AuthorizationClientException;

    /**
     *
     * Deletes tenant role with specified id.
     *
     * Note: This API is synchronous, meaning REST call does not return until
     * the sync() with proper timeout() returns.
     *
     * @param roleId
     *            id of role to be deleted
     * @param tenantId
            ID of the tenant role belongs to
     *
     * @return true if role was deleted
     */
    public boolean deleteTenantRole(URI tenantId, Long roleId)
            throws AuthorizationClientException;


    /**
     *
     * Returns all available permissions.
     *
     * @return the collection of permissions.
     *
     */
    public Collection<AclMapping> getAllPermissions() throws AuthorizationClientException;

    /**
     *
     * Returns a list of permissions in the global scope.
     *
     * Note: This API is synchronous, meaning REST call does not return until
     * the sync() with proper timeout() returns.
     *
     * @return the collection of global permissions.
     *
     */
    public Collection<AccessControl> getGlobalAccessControlList()
            throws AuthorizationClientException;

    /**
     *
     * Returns a list of permissions.
     *
     * @param resource
     *            the list of resources.
     * @return the collection of access permissions.
     *
     */
    public Collection<AclMapping> getPermissions(URI resource)
        throws AuthorizationClientException;
    /**
     *
     * Returns system privileges.
     *
     * @return the collection of privileges.
     */
    public Collection<Privilege> getPrivileges() throws AuthorizationClientException;

    /**
     *
     * Returns the system roles.
     *
     * @return the collection of system roles.
     */
    public Collection<Role> getRoles() throws AuthorizationClientException;

    /**
     *
     * Returns the roles for specified tenant.
     *
     * @param tenantId
     *            tenant id
     * @return the collection of tenant roles.
     */
    public Collection<Role> getTenantRoles(URI tenantId) throws AuthorizationClientException;

    /**
     *
     * Checks if an action is permitted for a user on a resource.
     *
     * Note: This API is synchronous, meaning REST call does not return until
     * the sync() with proper timeout() returns.
     *
     * @param resource
     *            The resource on which to perform action.
     * @param username
     *            based check
     * @param groupNames
     *            based check
     * @param privileges
     *            the privileges.
     * @return whether an action is permitted.
     * @throws AuthorizationClientException
     */
    public Boolean hasPrivileges(
            URI resource,
            String username,
            Set<String> groupNames,
            Set<String> privileges)
        throws AuthorizationClientException;

    /**
     *
     * Check if privileges are granted to User on multiple resources
     *
     * Note: This API is synchronous, meaning REST call does not return until
     * the sync() with proper timeout() returns.
     *
     * @param requests
     *         List of (resourced - privilege pair). Set all privileges.
     * @param uName
     *         The username.
     * @param groupNames
     *         The list of groups.
     * @return Checks result {@link AuthorizationService.PrivilegeCheckResult}
     * @throws AuthorizationClientException
     */
    public AuthorizationService.PrivilegeCheckResult[] hasPrivilegesBatch(
        AuthorizationService.PrivilegeCheckRequest[] requests, String uName, Set<String> groupNames)
        throws AuthorizationClientException;

    /**
     *
     * Checks if an action is permitted for the global scope.
     *
     * Note: This API is synchronous, meaning REST call does not return until
     * the sync() with proper timeout() returns.
     *
     * @param username
     *            the username.
     * @param groupNames
     *            the list of groups.
     * @param privileges
     *            the privileges.
     * @return whether an action is permitted.
     * @throws AuthorizationClientException
     */
    public Boolean hasGlobalPrivileges(
            String username,
            Set<String> groupNames,
            Set<String> privileges)
        throws AuthorizationClientException;
    /**
     *
     * Removes access control to a resource.
     *
     * @param resource
     *            The resource from which access to be removed.
     * @param userInfos
     *            Information about user.
     *
     * @throws NotFoundFault the requested resource is not found
     * @throws AuthorizationClientException error from the client library
     */
    public void removeAccess(URI resource, Collection<Principal> userInfos)
         throws NotFoundFault, AuthorizationClientException;

    /**
     *
     * Removes global access control.
     *
     * @param userInfos
     *            Information about user.
     *
     */
    public void removeGlobalAccess(Collection<Principal> userInfos) throws AuthorizationClientException;
    /**
     *
     * Resets access control to a resource.
     *
     * @param resource
     *            The resource for which we are resetting the access list.
     * @param acls
     *            The list of new access list for this resource.
     * @throws NotFoundFault the requested resource is not found
     * @throws AuthorizationClientException error from the client library
     */
    public void resetAccess(URI resource, Collection<AccessControl> acls)
         throws NotFoundFault, AuthorizationClientException;

    /**
     *
     * Returns the privilegeIds for the requesting user on the specified doc.
     *
     * Note: This API is synchronous, meaning REST call does not return until
     * the sync() with proper timeout() returns.
     *
     * @param resource the object identifier for which to check user privileges
     * @param uName the Username of the subject for which to check the privileges
     * @param groupNames the optional list of user groups for the subject
     * @return Array of privilege Ids defined at the root
     * @throws AuthorizationClientException
     */
    public Set<String> getUserPrivileges(URI resource, String uName, Set<String> groupNames)
        throws AuthorizationClientException;

    /**
     *
     * Returns the privilegeIds for the requesting user on the root node.
     *
     * Note: This API is synchronous, meaning REST call does not return until
     * the sync() with proper timeout() returns.
     *
     *
     * @param uName the Username of the subject for which to check the privileges
     * @param groupNames the optional list of user groups for the subject
     * @return Array of privilege Ids defined at the root
     * @throws AuthorizationClientException
     */
    public Set<String> getUserGlobalPrivileges(String uName, Set<String> groupNames)
        throws AuthorizationClientException;
    /**
     *
     * Call this method to initialize the AuthorizationServiceClient and
     * UserDirectoryClient.
     */
    public void init() throws AuthorizationClientException;

    /**
     *
     * Call this method to sync the timestamps between client and server.
     *
     * @param timeout (in ms).
     */
    public void sync(long timeout) throws TimeoutException, InterruptedException;
    /**
     *
     * The local OS domain name is used for local settings.
     *
     * @param localOSDomainName of this node.
     */
    public void setLocalOSDomainName(String localOSDomainName);

    /**
     * Sets the DocHierarchy plugin.
     */
    public void setDocHierarchyPlugin(DocHierarchyPlugin plugin);


    /**
     * This is to notify the client to trigger cache update when a relevant data change occurs on the server.
     */
    public void registerClientCacheNotification(ClientCacheListener listener);

    /**
     * Initiate merging of two roles
     * 
     * @param roleId1, roleId2 ids of the roles to be merged
     */
    public Role mergeRoles(long roleId1, long roleId2) throws NotFoundFault, AuthorizationClientException;

    /**
     *
     * Explicitly shutdown
     */
    public void shutDown();
}
