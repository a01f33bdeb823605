// Stand-in for the inventory service binding data object class com.vmware.vim.binding.impl.dataservice.accesscontrol.internal.PermissionsDetailImpl (outside code).
package com.vmware.vim.binding.impl.dataservice.accesscontrol.internal;

import com.vmware.vim.binding.dataservice.accesscontrol.internal.PermissionsDetail;

public class PermissionsDetailImpl implements PermissionsDetail {
   private static final long serialVersionUID = 1L;

   private String _version;
   private boolean _isDelta;
   private com.vmware.vim.binding.dataservice.accesscontrol.AclMapping[] _permissions;

   public PermissionsDetailImpl() {
   }

   public PermissionsDetailImpl(String version, boolean isDelta, com.vmware.vim.binding.dataservice.accesscontrol.AclMapping[] permissions) {
      _version = version;
      _isDelta = isDelta;
      _permissions = permissions;
   }

   @Override
   public String getVersion() {
      return _version;
   }

   @Override
   public void setVersion(String version) {
      _version = version;
   }

   @Override
   public boolean isIsDelta() {
      return _isDelta;
   }

   @Override
   public void setIsDelta(boolean isDelta) {
      _isDelta = isDelta;
   }

   @Override
   public com.vmware.vim.binding.dataservice.accesscontrol.AclMapping[] getPermissions() {
      return _permissions;
   }

   @Override
   public void setPermissions(com.vmware.vim.binding.dataservice.accesscontrol.AclMapping[] permissions) {
      _permissions = permissions;
   }
}
