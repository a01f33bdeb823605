// Stand-in for the vmodl binding fault com.vmware.vim.binding.vmodl.fault.SecurityError (outside code).
package com.vmware.vim.binding.vmodl.fault;

import com.vmware.vim.binding.vmodl.RuntimeFault;

/** The caller is not authenticated or not authorized for the call. */
public class SecurityError extends RuntimeFault {
   private static final long serialVersionUID = 1L;
}
