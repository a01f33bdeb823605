// Stand-in for the sign-in service admin API fault com.vmware.vim.sso.admin.exception.InvalidPrincipalException (outside code).
package com.vmware.vim.sso.admin.exception;

/**
 * Thrown when a principal name is taken, invalid or unknown.
 */
public class InvalidPrincipalException extends RuntimeException {
   private static final long serialVersionUID = 1L;

   public InvalidPrincipalException(String message) {
      super(message);
   }

   public InvalidPrincipalException(String message, Throwable cause) {
      super(message, cause);
   }
}
