// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.ScopedManagementDataExportSpec (outside code).
package com.vmware.vim.binding.cis.license.management;

public interface ScopedManagementDataExportSpec extends ManagementDataExportSpec {
   String getScopeId();

   void setScopeId(String scopeId);
}
