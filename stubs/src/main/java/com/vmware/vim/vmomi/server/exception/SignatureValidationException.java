// Stand-in for the vmomi runtime exception com.vmware.vim.vmomi.server.exception.SignatureValidationException (outside code).
package com.vmware.vim.vmomi.server.exception;

/** A request's signature data cannot be checked: no trusted certificates, or a holder-of-key request whose signature does not match. */
public class SignatureValidationException extends Exception {
   private static final long serialVersionUID = 1L;

   public SignatureValidationException(String message) {
      super(message);
   }

   public SignatureValidationException(String message, Throwable cause) {
      super(message, cause);
   }
}
