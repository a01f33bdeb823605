package com.vmware.cis.core;

import com.vmware.vim.binding.dataservice.accesscontrol.AccessControl;
import com.vmware.vim.binding.dataservice.accesscontrol.Privilege;
import com.vmware.vim.binding.dataservice.accesscontrol.Role;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.AuthInfoDetail;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.PermissionsDetail;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.SysViewPrivilegeDetail;

import java.net.URI;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * The authorization data the service hands to its clients: roles, privileges, permissions and
 * auth info, in full or as the changes since a version, filtered by providers and products (an
 * empty set filters nothing).
 */
public interface AuthInfoProvider {
   Collection<Role> getRoles();

   Collection<Privilege> getPrivileges();

   Map<URI, Collection<AccessControl>> getAllPermissions();

   PermissionsDetail getPermissionsDelta(Set<String> providers, Set<String> products,
         String version);

   PermissionsDetail getCacheSyncPermissionsDelta(Set<String> providers, Set<String> products,
         String version);

   AuthInfoDetail getAuthInfoDetail(Set<String> providers, Set<String> products,
         String fromVersion);

   SysViewPrivilegeDetail getImpliedSystemViewPrivilegeDetail(Set<String> providers,
         Set<String> products, String fromVersion);
}
