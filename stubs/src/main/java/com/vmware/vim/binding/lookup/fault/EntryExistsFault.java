// Stand-in for the lookup service binding fault com.vmware.vim.binding.lookup.fault.EntryExistsFault (outside code).
package com.vmware.vim.binding.lookup.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

/** Thrown when a service registration with the given id already exists. */
public class EntryExistsFault extends MethodFault {
   private static final long serialVersionUID = 1L;
}
