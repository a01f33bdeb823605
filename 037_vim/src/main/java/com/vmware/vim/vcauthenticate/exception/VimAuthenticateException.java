/*
 * Root of the login exceptions here; LoginServlet maps known subtypes to HTTP statuses and
 * everything else to 401.
 */
package com.vmware.vim.vcauthenticate.exception;

/**
 * A login request failed.
 */
public class VimAuthenticateException extends Exception {
   private static final long serialVersionUID = 1L;

   public VimAuthenticateException() {
   }

   public VimAuthenticateException(String message) {
      super(message);
   }

   public VimAuthenticateException(Throwable cause) {
      super(cause);
   }
}
