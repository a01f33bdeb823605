// Stand-in for the management server binding fault com.vmware.vim.binding.vim.fault.NotAuthenticated (outside code).
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

public class NotAuthenticated extends MethodFault {
   private static final long serialVersionUID = 1L;
}
