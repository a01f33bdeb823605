// Stand-in for the vmodl binding fault com.vmware.vim.binding.vmodl.RuntimeFault (outside code).
package com.vmware.vim.binding.vmodl;

/** Fault that any vmomi method may throw. */
public class RuntimeFault extends MethodFault {
   private static final long serialVersionUID = 1L;

   public RuntimeFault() {
   }

   /** A fault with this message. */
   public RuntimeFault(String message) {
      setMessage(message);
   }
}
