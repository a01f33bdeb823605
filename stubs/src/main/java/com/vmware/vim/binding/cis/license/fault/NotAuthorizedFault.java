// Stand-in for the licence API binding fault com.vmware.vim.binding.cis.license.fault.NotAuthorizedFault (outside code).
package com.vmware.vim.binding.cis.license.fault;

import com.vmware.vim.binding.vmodl.fault.SecurityError;

/** The caller lacks the privilege for the call. */
public class NotAuthorizedFault extends SecurityError {
   private static final long serialVersionUID = 1L;
}
