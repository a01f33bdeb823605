// Stand-in for the inventory service binding data object class com.vmware.vim.binding.impl.dataservice.accesscontrol.internal.SysViewPrivilegeDetailImpl (outside code).
package com.vmware.vim.binding.impl.dataservice.accesscontrol.internal;

import com.vmware.vim.binding.dataservice.accesscontrol.internal.SysViewPrivilegeData;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.SysViewPrivilegeDetail;

public class SysViewPrivilegeDetailImpl implements SysViewPrivilegeDetail {
   private static final long serialVersionUID = 1L;

   private String _version;
   private boolean _isDelta;
   private SysViewPrivilegeData[] _privilegeData;

   public SysViewPrivilegeDetailImpl() {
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
   public SysViewPrivilegeData[] getPrivilegeData() {
      return _privilegeData;
   }

   @Override
   public void setPrivilegeData(SysViewPrivilegeData[] privilegeData) {
      _privilegeData = privilegeData;
   }
}
