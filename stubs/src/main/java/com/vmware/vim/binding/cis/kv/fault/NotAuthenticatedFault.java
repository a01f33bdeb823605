// Stand-in for the key value service binding fault com.vmware.vim.binding.cis.kv.fault.NotAuthenticatedFault (outside code).
package com.vmware.vim.binding.cis.kv.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

/** The session is not logged in. */
public class NotAuthenticatedFault extends MethodFault {
   private static final long serialVersionUID = 1L;
}
