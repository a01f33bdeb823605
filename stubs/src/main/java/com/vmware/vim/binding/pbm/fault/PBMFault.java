// Stand-in for the storage policy (PBM) binding fault com.vmware.vim.binding.pbm.fault.PBMFault (outside code).
package com.vmware.vim.binding.pbm.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

public class PBMFault extends MethodFault {
   private static final long serialVersionUID = 1L;
}
