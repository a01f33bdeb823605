// Stand-in for the sign-in service request signing fault com.vmware.vim.sso.http.AuthException (outside code).
package com.vmware.vim.sso.http;

/**
 * A request signature cannot be made or does not verify.
 */
public class AuthException extends Exception {
   private static final long serialVersionUID = 1L;

   public AuthException(String message) {
      super(message);
   }

   public AuthException(String message, Throwable cause) {
      super(message, cause);
   }
}
