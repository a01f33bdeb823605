package com.vmware.vim.vcauthenticate.exception;

/**
 * The sign-in (SSO) service cannot be reached.
 */
public class SsoUnreachableException extends VimAuthenticateException {
   private static final long serialVersionUID = 1L;

   public SsoUnreachableException(Throwable cause) {
      super(cause);
   }
}
