// Stand-in for the vmodl binding fault com.vmware.vim.binding.vmodl.fault.HostCommunication (outside code).
package com.vmware.vim.binding.vmodl.fault;

import com.vmware.vim.binding.vmodl.RuntimeFault;

/** The server could not reach a host it needed for the call. */
public class HostCommunication extends RuntimeFault {
   private static final long serialVersionUID = 1L;
}
