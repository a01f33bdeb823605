// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.ManagementDataImportSpec (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.vmodl.DynamicData;

public interface ManagementDataImportSpec extends DynamicData {
   ManagementData getData();

   void setData(ManagementData data);
}
