// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.ManagementDataExportSpecImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.ManagementDataExportSpec;

public class ManagementDataExportSpecImpl implements ManagementDataExportSpec {
}
