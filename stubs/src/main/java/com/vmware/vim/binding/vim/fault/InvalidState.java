// Stand-in for the management server binding fault com.vmware.vim.binding.vim.fault.InvalidState (outside code).
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

/** The call is not possible in the current state. */
public class InvalidState extends MethodFault {
   private static final long serialVersionUID = 1L;
}
