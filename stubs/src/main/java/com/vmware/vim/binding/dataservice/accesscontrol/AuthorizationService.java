// Stand-in for the inventory service binding managed object com.vmware.vim.binding.dataservice.accesscontrol.AuthorizationService (outside code).
package com.vmware.vim.binding.dataservice.accesscontrol;

import com.vmware.vim.binding.dataservice.version.version3;
import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

import java.net.URI;

/** The inventory service's authorization: privileges, roles and access control lists of documents. */
@versionClass(version3.class)
@managed
@wsdlName("AuthorizationService")
public interface AuthorizationService extends ManagedObject {
   void addAccessControlList(URI docUri, AccessControl[] acl, Future<Void> result);

   void addGlobalAccessControlList(AccessControl[] acl, Future<Void> result);

   void resetAccess(URI docUri, AccessControl[] acl, Future<Void> result);

   void removeAccess(URI docUri, Principal[] principals, Future<Void> result);

   void removeGlobalAccess(Principal[] principals, Future<Void> result);

   void getPermissions(URI docUri, Future<AclMapping[]> result);

   void getAllPermissions(Future<AclMapping[]> result);

   void getGlobalAccessControlList(Future<AccessControl[]> result);

   void addOrUpdatePrivilege(String id, String description, String group, boolean isOnParent,
         Future<Privilege> result);

   void deletePrivilege(String id, Future<Boolean> result);

   void getPrivileges(Future<Privilege[]> result);

   void addRole(String name, String description, String[] privilegeIds, Future<Role> result);

   void addTenantRole(URI tenant, String name, String description, String[] privilegeIds,
         Future<Role> result);

   void updateRole(Role role, Future<Role> result);

   void updateTenantRole(URI tenant, Role role, Future<Role> result);

   void mergeRoles(long to, long from, Future<Role> result);

   void deleteRoleWithForceOption(long roleId, boolean force, Future<Boolean> result);

   void deleteTenantRole(URI tenant, long roleId, Future<Boolean> result);

   void getRoles(Future<Role[]> result);

   void getTenantRoles(URI tenant, Future<Role[]> result);

   void hasPrivileges(URI docUri, String userName, String[] groups, String[] privileges,
         Future<Boolean> result);

   void hasPrivilegesBatch(PrivilegeCheckRequest[] requests, String userName, String[] groups,
         Future<PrivilegeCheckResult[]> result);

   void getUserPrivileges(URI docUri, String userName, String[] groups, Future<String[]> result);

   /** The privileges to check on one document. */
   interface PrivilegeCheckRequest extends DynamicData {
      URI getDocUri();

      void setDocUri(URI docUri);

      String[] getPrivileges();

      void setPrivileges(String[] privileges);
   }

   /** Whether the user holds the requested privileges on one document. */
   interface PrivilegeCheckResult extends DynamicData {
      URI getDocUri();

      void setDocUri(URI docUri);

      boolean isDocResult();

      void setDocResult(boolean docResult);
   }
}
