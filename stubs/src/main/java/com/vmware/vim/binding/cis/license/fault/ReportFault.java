// Stand-in for the licence API binding fault com.vmware.vim.binding.cis.license.fault.ReportFault (outside code).
package com.vmware.vim.binding.cis.license.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

/** A report could not be produced or historical data not handled. */
public class ReportFault extends MethodFault {
   private static final long serialVersionUID = 1L;

   /** The reasons this fault names (passed as their names). */
   public enum ReasonType {
      dataTampered, other
   }

   private String _reason;

   public ReportFault() {
   }

   public ReportFault(String reason) {
      _reason = reason;
   }

   public String getReason() {
      return _reason;
   }

   public void setReason(String reason) {
      _reason = reason;
   }
}
