// Stand-in for the vmodl binding fault com.vmware.vim.binding.vmodl.MethodFault (outside code).
package com.vmware.vim.binding.vmodl;

/** Base of the faults a vmomi method throws: a message and localizable fault messages. */
public class MethodFault extends RuntimeException {
   private static final long serialVersionUID = 1L;

   private String _message;
   private LocalizableMessage[] _faultMessage;
   private Throwable _faultCause;

   @Override
   public String getMessage() {
      return _message;
   }

   public void setMessage(String message) {
      _message = message;
   }

   public LocalizableMessage[] getFaultMessage() {
      return _faultMessage;
   }

   public void setFaultMessage(LocalizableMessage[] faultMessage) {
      _faultMessage = faultMessage;
   }

   /** The exception this fault reports, if any. */
   public Throwable getFaultCause() {
      return _faultCause;
   }

   public void setFaultCause(Throwable faultCause) {
      _faultCause = faultCause;
   }
}
