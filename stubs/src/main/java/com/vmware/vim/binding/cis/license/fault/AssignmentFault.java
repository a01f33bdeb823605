// Stand-in for the licence API binding fault com.vmware.vim.binding.cis.license.fault.AssignmentFault (outside code).
package com.vmware.vim.binding.cis.license.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

/** A license could not be assigned to an asset. */
public class AssignmentFault extends MethodFault {
   private static final long serialVersionUID = 1L;

   /** The reasons this fault names (passed as their names). */
   public enum ReasonType {
      invalidLicenseDowngradeError, licenseExpiredError, licenseIncompatibleError, licenseLimitExceededError, other
   }

   private String _reason;

   public AssignmentFault() {
   }

   public AssignmentFault(String reason) {
      _reason = reason;
   }

   public String getReason() {
      return _reason;
   }

   public void setReason(String reason) {
      _reason = reason;
   }
}
