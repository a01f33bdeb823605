// Stand-in for the inventory service binding data object com.vmware.vim.binding.dataservice.accesscontrol.internal.SysViewPrivilegeDetail (outside code).
package com.vmware.vim.binding.dataservice.accesscontrol.internal;

import com.vmware.vim.binding.vmodl.DynamicData;

/** Implied System.View privileges changed since a version (or all of them). */
public interface SysViewPrivilegeDetail extends DynamicData {
   String getVersion();

   void setVersion(String version);

   boolean isIsDelta();

   void setIsDelta(boolean isDelta);

   SysViewPrivilegeData[] getPrivilegeData();

   void setPrivilegeData(SysViewPrivilegeData[] privilegeData);
}
