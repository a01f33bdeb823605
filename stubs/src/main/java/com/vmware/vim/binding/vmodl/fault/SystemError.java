// Stand-in for the vmodl binding fault com.vmware.vim.binding.vmodl.fault.SystemError (outside code).
package com.vmware.vim.binding.vmodl.fault;

import com.vmware.vim.binding.vmodl.RuntimeFault;

/** The server failed internally while serving the call. */
public class SystemError extends RuntimeFault {
   private static final long serialVersionUID = 1L;

   private String _reason;

   public SystemError() {
   }

   public SystemError(String reason) {
      _reason = reason;
      setMessage(reason);
   }

   public String getReason() {
      return _reason;
   }

   public void setReason(String reason) {
      _reason = reason;
   }
}
