// Stand-in for the management server binding fault com.vmware.vim.binding.vim.fault.LicenseServerUnavailable (outside code).
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

/** The licence server cannot be reached. */
public class LicenseServerUnavailable extends MethodFault {
   private static final long serialVersionUID = 1L;
}
