// Stand-in for the inventory service binding data object com.vmware.vim.binding.dataservice.accesscontrol.internal.AuthUpdateVersion (outside code).
package com.vmware.vim.binding.dataservice.accesscontrol.internal;

import com.vmware.vim.binding.vmodl.DynamicData;

/** The versions of each part of the authorization state. */
public interface AuthUpdateVersion extends DynamicData {
   long getGlobalPermissionVersion();

   void setGlobalPermissionVersion(long globalPermissionVersion);

   long getPermissionVersion();

   void setPermissionVersion(long permissionVersion);

   long getPrivilegeVersion();

   void setPrivilegeVersion(long privilegeVersion);

   long getRoleVersion();

   void setRoleVersion(long roleVersion);

   long getAuthInfoVersion();

   void setAuthInfoVersion(long authInfoVersion);

   long getSysViewPrivilegesVersion();

   void setSysViewPrivilegesVersion(long sysViewPrivilegesVersion);
}
