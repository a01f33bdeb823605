// Stand-in for the key value service binding fault com.vmware.vim.binding.cis.kv.fault.AlreadyExistsFault (outside code).
package com.vmware.vim.binding.cis.kv.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

/** The key (or subscription) exists already. */
public class AlreadyExistsFault extends MethodFault {
   private static final long serialVersionUID = 1L;
}
