package com.vmware.vim.vcauthenticate.exception;

/**
 * No server session could be opened.
 */
public class SessionCreationException extends VimAuthenticateException {
   private static final long serialVersionUID = 1L;

   public SessionCreationException() {
   }
}
