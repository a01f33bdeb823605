// Stand-in for the inventory service binding data object com.vmware.vim.binding.dataservice.accesscontrol.internal.SysViewPrivilegeData (outside code).
package com.vmware.vim.binding.dataservice.accesscontrol.internal;

import com.vmware.vim.binding.vmodl.DynamicData;

/** The principals with an implied System.View privilege on a document. */
public interface SysViewPrivilegeData extends DynamicData {
   java.net.URI getDocId();

   void setDocId(java.net.URI docId);

   PrincipalDocMapping[] getChildrenWithPermission();

   void setChildrenWithPermission(PrincipalDocMapping[] childrenWithPermission);
}
