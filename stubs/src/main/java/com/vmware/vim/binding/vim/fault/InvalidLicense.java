// Stand-in for the management server binding fault com.vmware.vim.binding.vim.fault.InvalidLicense (outside code).
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

/** The licence is not valid. */
public class InvalidLicense extends MethodFault {
   private static final long serialVersionUID = 1L;
}
