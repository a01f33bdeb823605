// Stand-in for the management server binding fault com.vmware.vim.binding.vim.fault.InvalidName (outside code).
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

public class InvalidName extends MethodFault {
   private static final long serialVersionUID = 1L;
}
