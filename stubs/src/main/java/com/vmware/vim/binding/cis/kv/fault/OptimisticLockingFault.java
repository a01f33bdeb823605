// Stand-in for the key value service binding fault com.vmware.vim.binding.cis.kv.fault.OptimisticLockingFault (outside code).
package com.vmware.vim.binding.cis.kv.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

/** The key has another generation or last writer than the conditional write expected. */
public class OptimisticLockingFault extends MethodFault {
   private static final long serialVersionUID = 1L;
}
