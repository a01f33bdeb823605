// Stand-in for the inventory service binding managed object com.vmware.vim.binding.dataservice.accesscontrol.internal.AuthorizationServiceInternal (outside code).
package com.vmware.vim.binding.dataservice.accesscontrol.internal;

import com.vmware.vim.binding.dataservice.accesscontrol.Privilege;
import com.vmware.vim.binding.dataservice.accesscontrol.Role;
import com.vmware.vim.binding.dataservice.version.version3;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;
import com.vmware.vim.vmomi.core.Future;

/**
 * The authorization service's internal side: what client caches sync from (changes since a
 * version, filtered by providers and products), the long poll for the next change, and bulk loads.
 */
@versionClass(version3.class)
@managed
@wsdlName("AuthorizationServiceInternal")
public interface AuthorizationServiceInternal extends ManagedObject {
   void getCacheSyncPermissions(String[] providers, String[] products, String version,
         Future<PermissionsDetail> result);

   void getAuthInfoDetail(String[] providers, String[] products, String version,
         Future<AuthInfoDetail> result);

   void getImpliedSystemViewPrivilegeDetail(String[] providers, String[] products, String version,
         Future<SysViewPrivilegeDetail> result);

   /** Completes once the state differs from the given version (at once when that is null). */
   void waitForNextUpdate(AuthUpdateVersion version, Future<AuthUpdateVersion> result);

   void addOrUpdatePrivileges(Privilege[] privileges, Future<Void> result);

   void addSolutionRole(long id, String name, String description, String[] privilegeIds,
         Future<Role> result);
}
