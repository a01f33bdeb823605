package com.vmware.vim.vcauthenticate.exception;

/**
 * The user may not log in.
 */
public class NoPrivilegesException extends VimAuthenticateException {
   private static final long serialVersionUID = 1L;

   public NoPrivilegesException(Throwable cause) {
      super(cause);
   }
}
