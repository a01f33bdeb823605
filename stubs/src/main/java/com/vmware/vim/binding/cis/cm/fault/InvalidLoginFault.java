// Stand-in for the component manager binding fault com.vmware.vim.binding.cis.cm.fault.InvalidLoginFault (outside code).
package com.vmware.vim.binding.cis.cm.fault;

import com.vmware.vim.binding.vmodl.LocalizableMessage;
import com.vmware.vim.binding.vmodl.RuntimeFault;

/** A login that failed, with the localizable reason. */
public class InvalidLoginFault extends RuntimeFault {
   private static final long serialVersionUID = 1L;

   private LocalizableMessage _errorMessage;

   public InvalidLoginFault() {
   }

   public InvalidLoginFault(LocalizableMessage errorMessage) {
      _errorMessage = errorMessage;
   }

   public LocalizableMessage getErrorMessage() {
      return _errorMessage;
   }

   public void setErrorMessage(LocalizableMessage errorMessage) {
      _errorMessage = errorMessage;
   }

   @Override
   public String getMessage() {
      return _errorMessage != null ? _errorMessage.getMessage() : super.getMessage();
   }
}
