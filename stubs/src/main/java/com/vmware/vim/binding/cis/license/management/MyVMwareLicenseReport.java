// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.MyVMwareLicenseReport (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.vmodl.Binary;

/** An online-account license report file (compressed). */
public interface MyVMwareLicenseReport extends com.vmware.vim.binding.vmodl.DynamicData {
   Binary getData();
}
