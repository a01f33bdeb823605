// Stand-in for the licence API binding fault com.vmware.vim.binding.cis.license.fault.MyVMwareSyncFault (outside code).
package com.vmware.vim.binding.cis.license.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

/** An account report sync failed. */
public class MyVMwareSyncFault extends MethodFault {
   private static final long serialVersionUID = 1L;
}
