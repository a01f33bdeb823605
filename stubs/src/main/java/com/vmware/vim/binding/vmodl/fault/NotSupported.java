// Stand-in for the vmodl binding fault com.vmware.vim.binding.vmodl.fault.NotSupported (outside code).
package com.vmware.vim.binding.vmodl.fault;

import com.vmware.vim.binding.vmodl.RuntimeFault;

/** The server does not serve this call. */
public class NotSupported extends RuntimeFault {
   private static final long serialVersionUID = 1L;

   public NotSupported() {
   }

   public NotSupported(String message) {
      super(message);
   }
}
