// Stand-in for the inventory service binding fault com.vmware.vim.binding.dataservice.fault.NotFoundFault (outside code).
package com.vmware.vim.binding.dataservice.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

/** The document, role or privilege the call names does not exist. */
public class NotFoundFault extends MethodFault {
   private static final long serialVersionUID = 1L;
}
