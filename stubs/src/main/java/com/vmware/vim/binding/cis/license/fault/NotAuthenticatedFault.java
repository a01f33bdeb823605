// Stand-in for the licence API binding fault com.vmware.vim.binding.cis.license.fault.NotAuthenticatedFault (outside code).
package com.vmware.vim.binding.cis.license.fault;

import com.vmware.vim.binding.vmodl.fault.SecurityError;

/** The session is not logged in. */
public class NotAuthenticatedFault extends SecurityError {
   private static final long serialVersionUID = 1L;
}
