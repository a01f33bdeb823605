// Stand-in for the licence API binding fault com.vmware.vim.binding.cis.license.fault.MyVMwareSyncPreviewFault (outside code).
package com.vmware.vim.binding.cis.license.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

/** The preview of an account report sync failed. */
public class MyVMwareSyncPreviewFault extends MethodFault {
   private static final long serialVersionUID = 1L;

   /** The reasons this fault names (passed as their names). */
   public enum ReasonType {
      invalidReport, other
   }

   private String _reason;

   public MyVMwareSyncPreviewFault() {
   }

   public MyVMwareSyncPreviewFault(String reason) {
      _reason = reason;
   }

   public String getReason() {
      return _reason;
   }

   public void setReason(String reason) {
      _reason = reason;
   }
}
