// Stand-in for the lookup service binding fault com.vmware.vim.binding.lookup.fault.EntryNotFoundFault (outside code).
package com.vmware.vim.binding.lookup.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

/** Thrown when no service registration has the given id. */
public class EntryNotFoundFault extends MethodFault {
   private static final long serialVersionUID = 1L;
}
