// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.InactiveLicensesReport (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.vmodl.Binary;

/** Report file content (compressed) listing inactive licenses. */
public interface InactiveLicensesReport extends com.vmware.vim.binding.vmodl.DynamicData {
   Binary getData();
}
