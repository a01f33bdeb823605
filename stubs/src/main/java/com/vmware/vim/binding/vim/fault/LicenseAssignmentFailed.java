// Stand-in for the management server binding fault com.vmware.vim.binding.vim.fault.LicenseAssignmentFailed (outside code).
package com.vmware.vim.binding.vim.fault;

import com.vmware.vim.binding.vmodl.MethodFault;

/** The licence could not be assigned. */
public class LicenseAssignmentFailed extends MethodFault {
   private static final long serialVersionUID = 1L;

   private String _reason;

   public LicenseAssignmentFailed() {
   }

   public LicenseAssignmentFailed(String reason) {
      _reason = reason;
   }

   /** Why the assignment failed (a {@link Reason} name or a message). */
   public String getReason() {
      return _reason;
   }

   public void setReason(String reason) {
      _reason = reason;
   }

   /** The known reasons. */
   public enum Reason {
      keyEntityMismatch,
      downgradeDisallowed
   }
}
