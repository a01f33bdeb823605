// Stand-in for the component manager binding fault com.vmware.vim.binding.cis.cm.fault.ComponentManagerFault (outside code).
package com.vmware.vim.binding.cis.cm.fault;

import com.vmware.vim.binding.vmodl.RuntimeFault;

/** A component manager failure: an error code (see cm.common.ComponentManagerFaultErrorCode) and a message. */
public class ComponentManagerFault extends RuntimeFault {
   private static final long serialVersionUID = 1L;

   private int _errorCode;
   private String _errorMessage;

   public ComponentManagerFault() {
   }

   public ComponentManagerFault(int errorCode, String errorMessage) {
      _errorCode = errorCode;
      _errorMessage = errorMessage;
   }

   public int getErrorCode() {
      return _errorCode;
   }

   public void setErrorCode(int errorCode) {
      _errorCode = errorCode;
   }

   public String getErrorMessage() {
      return _errorMessage;
   }

   public void setErrorMessage(String errorMessage) {
      _errorMessage = errorMessage;
   }
}
