// Stand-in for the inventory service binding data object class com.vmware.vim.binding.impl.dataservice.accesscontrol.internal.SysViewPrivilegeDataImpl (outside code).
package com.vmware.vim.binding.impl.dataservice.accesscontrol.internal;

import com.vmware.vim.binding.dataservice.accesscontrol.internal.PrincipalDocMapping;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.SysViewPrivilegeData;

public class SysViewPrivilegeDataImpl implements SysViewPrivilegeData {
   private static final long serialVersionUID = 1L;

   private java.net.URI _docId;
   private PrincipalDocMapping[] _childrenWithPermission;

   public SysViewPrivilegeDataImpl() {
   }

   @Override
   public java.net.URI getDocId() {
      return _docId;
   }

   @Override
   public void setDocId(java.net.URI docId) {
      _docId = docId;
   }

   @Override
   public PrincipalDocMapping[] getChildrenWithPermission() {
      return _childrenWithPermission;
   }

   @Override
   public void setChildrenWithPermission(PrincipalDocMapping[] childrenWithPermission) {
      _childrenWithPermission = childrenWithPermission;
   }
}
