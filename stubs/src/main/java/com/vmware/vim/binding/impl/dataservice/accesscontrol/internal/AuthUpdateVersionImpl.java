// Stand-in for the inventory service binding data object class com.vmware.vim.binding.impl.dataservice.accesscontrol.internal.AuthUpdateVersionImpl (outside code).
package com.vmware.vim.binding.impl.dataservice.accesscontrol.internal;

import com.vmware.vim.binding.dataservice.accesscontrol.internal.AuthUpdateVersion;

public class AuthUpdateVersionImpl implements AuthUpdateVersion {
   private static final long serialVersionUID = 1L;

   private long _globalPermissionVersion;
   private long _permissionVersion;
   private long _privilegeVersion;
   private long _roleVersion;
   private long _authInfoVersion;
   private long _sysViewPrivilegesVersion;

   public AuthUpdateVersionImpl() {
   }

   @Override
   public long getGlobalPermissionVersion() {
      return _globalPermissionVersion;
   }

   @Override
   public void setGlobalPermissionVersion(long globalPermissionVersion) {
      _globalPermissionVersion = globalPermissionVersion;
   }

   @Override
   public long getPermissionVersion() {
      return _permissionVersion;
   }

   @Override
   public void setPermissionVersion(long permissionVersion) {
      _permissionVersion = permissionVersion;
   }

   @Override
   public long getPrivilegeVersion() {
      return _privilegeVersion;
   }

   @Override
   public void setPrivilegeVersion(long privilegeVersion) {
      _privilegeVersion = privilegeVersion;
   }

   @Override
   public long getRoleVersion() {
      return _roleVersion;
   }

   @Override
   public void setRoleVersion(long roleVersion) {
      _roleVersion = roleVersion;
   }

   @Override
   public long getAuthInfoVersion() {
      return _authInfoVersion;
   }

   @Override
   public void setAuthInfoVersion(long authInfoVersion) {
      _authInfoVersion = authInfoVersion;
   }

   @Override
   public long getSysViewPrivilegesVersion() {
      return _sysViewPrivilegesVersion;
   }

   @Override
   public void setSysViewPrivilegesVersion(long sysViewPrivilegesVersion) {
      _sysViewPrivilegesVersion = sysViewPrivilegesVersion;
   }
}
