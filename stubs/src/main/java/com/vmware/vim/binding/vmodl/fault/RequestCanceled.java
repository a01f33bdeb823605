// Stand-in for the vmodl binding fault com.vmware.vim.binding.vmodl.fault.RequestCanceled (outside code).
package com.vmware.vim.binding.vmodl.fault;

import com.vmware.vim.binding.vmodl.RuntimeFault;

/** The call was canceled. */
public class RequestCanceled extends RuntimeFault {
   private static final long serialVersionUID = 1L;
}
