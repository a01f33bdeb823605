// Stand-in for the key value service binding fault com.vmware.vim.binding.cis.kv.fault.InvalidPatternFault (outside code).
package com.vmware.vim.binding.cis.kv.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

/** The key pattern is not valid. */
public class InvalidPatternFault extends MethodFault {
   private static final long serialVersionUID = 1L;
}
