// Stand-in for the sign-in service client fault com.vmware.vim.sso.client.exception.InvalidTokenException (outside code).
package com.vmware.vim.sso.client.exception;

/**
 * Thrown when the token is malformed, its signature fails or it is outside its validity period.
 */
public class InvalidTokenException extends Exception {
   private static final long serialVersionUID = 1L;

   public InvalidTokenException(String message) {
      super(message);
   }

   public InvalidTokenException(String message, Throwable cause) {
      super(message, cause);
   }
}
