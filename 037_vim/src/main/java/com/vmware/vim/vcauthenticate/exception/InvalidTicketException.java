package com.vmware.vim.vcauthenticate.exception;

/**
 * The login ticket is missing, unknown or used already.
 */
public class InvalidTicketException extends VimAuthenticateException {
   private static final long serialVersionUID = 1L;

   public InvalidTicketException(String message) {
      super(message);
   }
}
