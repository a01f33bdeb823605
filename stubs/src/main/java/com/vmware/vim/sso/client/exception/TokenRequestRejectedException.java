// Stand-in for the sign-in service client fault com.vmware.vim.sso.client.exception.TokenRequestRejectedException (outside code).
package com.vmware.vim.sso.client.exception;

/**
 * Thrown when the STS refused to issue a token (bad credentials, unknown principal, ...).
 */
public class TokenRequestRejectedException extends Exception {
   private static final long serialVersionUID = 1L;

   public TokenRequestRejectedException(String message) {
      super(message);
   }

   public TokenRequestRejectedException(String message, Throwable cause) {
      super(message, cause);
   }
}
