// Stand-in for the inventory service binding data object com.vmware.vim.binding.dataservice.accesscontrol.internal.PermissionsDetail (outside code).
package com.vmware.vim.binding.dataservice.accesscontrol.internal;

import com.vmware.vim.binding.vmodl.DynamicData;

/** Access control lists of the documents changed since a version (or all of them). */
public interface PermissionsDetail extends DynamicData {
   String getVersion();

   void setVersion(String version);

   boolean isIsDelta();

   void setIsDelta(boolean isDelta);

   com.vmware.vim.binding.dataservice.accesscontrol.AclMapping[] getPermissions();

   void setPermissions(com.vmware.vim.binding.dataservice.accesscontrol.AclMapping[] permissions);
}
