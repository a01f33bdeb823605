// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.ScopedManagementDataImportSpecImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.ScopedManagementDataImportSpec;

public class ScopedManagementDataImportSpecImpl extends ManagementDataImportSpecImpl implements ScopedManagementDataImportSpec {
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
