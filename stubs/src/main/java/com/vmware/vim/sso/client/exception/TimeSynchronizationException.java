// Stand-in for the sign-in service client fault com.vmware.vim.sso.client.exception.TimeSynchronizationException (outside code).
package com.vmware.vim.sso.client.exception;

/**
 * Thrown when the STS refuses a request because the client's clock differs too much from its own.
 */
public class TimeSynchronizationException extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public TimeSynchronizationException(String message) {
      super(message);
   }

   public TimeSynchronizationException(String message, Throwable cause) {
      super(message, cause);
   }
}
