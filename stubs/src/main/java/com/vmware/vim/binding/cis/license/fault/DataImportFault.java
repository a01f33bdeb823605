// Stand-in for the licence API binding fault com.vmware.vim.binding.cis.license.fault.DataImportFault (outside code).
package com.vmware.vim.binding.cis.license.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

/** Management or historical data could not be imported. */
public class DataImportFault extends MethodFault {
   private static final long serialVersionUID = 1L;

   /** The reasons this fault names (passed as their names). */
   public enum ReasonType {
      dataCorruptedError, dataTamperedError, other
   }

   private String _reason;

   public DataImportFault() {
   }

   public DataImportFault(String reason) {
      _reason = reason;
   }

   public String getReason() {
      return _reason;
   }

   public void setReason(String reason) {
      _reason = reason;
   }
}
