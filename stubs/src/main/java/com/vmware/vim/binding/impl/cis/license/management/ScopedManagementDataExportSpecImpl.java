// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.ScopedManagementDataExportSpecImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.ScopedManagementDataExportSpec;

public class ScopedManagementDataExportSpecImpl extends ManagementDataExportSpecImpl implements ScopedManagementDataExportSpec {
   private String _scopeId;

   @Override
   public String getScopeId() {
      return _scopeId;
   }

   @Override
   public void setScopeId(String scopeId) {
      _scopeId = scopeId;
   }
}
