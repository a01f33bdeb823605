package com.vmware.vim.vcauthenticate.exception;

/**
 * The request lacks what the login needs, or has it malformed.
 */
public class BadRequestException extends VimAuthenticateException {
   private static final long serialVersionUID = 1L;

   public BadRequestException(String message) {
      super(message);
   }
}
