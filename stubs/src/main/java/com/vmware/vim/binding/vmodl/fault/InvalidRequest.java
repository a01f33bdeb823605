// Stand-in for the vmodl binding fault com.vmware.vim.binding.vmodl.fault.InvalidRequest (outside code).
package com.vmware.vim.binding.vmodl.fault;

import com.vmware.vim.binding.vmodl.RuntimeFault;

/** The request could not be read or does not name a known method. */
public class InvalidRequest extends RuntimeFault {
   private static final long serialVersionUID = 1L;
}
