// Stand-in for the key value service binding fault com.vmware.vim.binding.cis.kv.fault.NotFoundFault (outside code).
package com.vmware.vim.binding.cis.kv.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

/** The provider or subscription does not exist. */
public class NotFoundFault extends MethodFault {
   private static final long serialVersionUID = 1L;
}
