// Stand-in for the vmomi runtime exception com.vmware.vim.vmomi.server.exception.InvalidSignatureException (outside code).
package com.vmware.vim.vmomi.server.exception;

/** The SAML token of a request is not signed by any of the trusted STS certificates (or is outside its validity period). */
public class InvalidSignatureException extends Exception {
   private static final long serialVersionUID = 1L;

   public InvalidSignatureException(String message) {
      super(message);
   }

   public InvalidSignatureException(String message, Throwable cause) {
      super(message, cause);
   }
}
