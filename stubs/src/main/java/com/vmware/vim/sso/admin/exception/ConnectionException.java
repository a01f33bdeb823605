// Stand-in for the sign-in service admin API fault com.vmware.vim.sso.admin.exception.ConnectionException (outside code).
package com.vmware.vim.sso.admin.exception;

/**
 * Thrown when the admin service cannot be reached.
 */
public class ConnectionException extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public ConnectionException(String message) {
      super(message);
   }

   public ConnectionException(String message, Throwable cause) {
      super(message, cause);
   }
}
