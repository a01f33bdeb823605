// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.ManagementDataExportSpec (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.vmodl.DynamicData;

public interface ManagementDataExportSpec extends DynamicData {
}
