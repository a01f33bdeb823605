// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.ScopedManagementDataImportSpec (outside code).
package com.vmware.vim.binding.cis.license.management;

public interface ScopedManagementDataImportSpec extends ManagementDataImportSpec {
   String getScopeId();

   void setScopeId(String scopeId);
}
