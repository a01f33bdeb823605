// Stand-in for the licence API binding fault com.vmware.vim.binding.cis.license.fault.ManagementFault (outside code).
package com.vmware.vim.binding.cis.license.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

/** A management operation failed in the server (decoding, storage). */
public class ManagementFault extends MethodFault {
   private static final long serialVersionUID = 1L;

   /** The reasons this fault names (passed as their names). */
   public enum ReasonType {
      decoderError, storageError
   }

   private String _reason;

   public ManagementFault() {
   }

   public ManagementFault(String reason) {
      _reason = reason;
   }

   public String getReason() {
      return _reason;
   }

   public void setReason(String reason) {
      _reason = reason;
   }
}
