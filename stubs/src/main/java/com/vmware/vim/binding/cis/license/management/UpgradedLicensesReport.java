// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.UpgradedLicensesReport (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.vmodl.Binary;

/** Report file content (compressed) listing licenses upgraded to other keys. */
public interface UpgradedLicensesReport extends com.vmware.vim.binding.vmodl.DynamicData {
   Binary getData();
}
