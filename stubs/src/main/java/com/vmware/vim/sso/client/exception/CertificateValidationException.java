// Stand-in for the sign-in service client fault com.vmware.vim.sso.client.exception.CertificateValidationException (outside code).
package com.vmware.vim.sso.client.exception;

/**
 * Thrown when a certificate the client was given cannot be used.
 */
public class CertificateValidationException extends Exception {
   private static final long serialVersionUID = 1L;

   public CertificateValidationException(String message) {
      super(message);
   }

   public CertificateValidationException(String message, Throwable cause) {
      super(message, cause);
   }
}
