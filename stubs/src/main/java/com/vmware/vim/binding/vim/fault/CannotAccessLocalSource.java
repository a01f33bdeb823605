// Stand-in for the management server binding fault com.vmware.vim.binding.vim.fault.CannotAccessLocalSource (outside code).
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

/** The local licence source cannot be read. */
public class CannotAccessLocalSource extends MethodFault {
   private static final long serialVersionUID = 1L;
}
