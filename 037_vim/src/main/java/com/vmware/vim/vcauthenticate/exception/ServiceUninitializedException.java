package com.vmware.vim.vcauthenticate.exception;

/**
 * The authorization service is not ready for logins yet.
 */
public class ServiceUninitializedException extends VimAuthenticateException {
   private static final long serialVersionUID = 1L;

   public ServiceUninitializedException() {
   }
}
