package com.vmware.vim.vcauthenticate.exception;

/**
 * The request's session is not logged in.
 */
public class NotAuthenticatedException extends VimAuthenticateException {
   private static final long serialVersionUID = 1L;

   public NotAuthenticatedException() {
   }

   public NotAuthenticatedException(String message) {
      super(message);
   }
}
