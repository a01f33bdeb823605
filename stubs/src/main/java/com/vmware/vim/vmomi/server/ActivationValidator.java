// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.server.ActivationValidator (outside code).
package com.vmware.vim.vmomi.server;

/**
 * Checks a call before its method runs (authentication, authorization). The call goes on only
 * when every validator of the server set its future valid; a fault set on the future goes back
 * to the caller instead.
 */
public interface ActivationValidator {
   void validate(Activation activation, Future future);

   interface Future {
      void setValid();

      boolean isValid();

      void setFault(Exception fault);

      /** The fault set, null if none. */
      Exception getFault();
   }
}
