// Stand-in for the binding fault com.vmware.vim.binding.dataservice.fault.NotAuthenticatedFault (outside code).
package com.vmware.vim.binding.dataservice.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

/** The session is not logged in. */
public class NotAuthenticatedFault extends MethodFault {
   private static final long serialVersionUID = 1L;
}
