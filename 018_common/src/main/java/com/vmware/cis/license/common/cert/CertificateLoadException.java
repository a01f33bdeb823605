package com.vmware.cis.license.common.cert;

/**
 * Thrown when a key store or the certificates in it cannot be loaded.
 */
public class CertificateLoadException extends Exception {
   private static final long serialVersionUID = 1L;

   public CertificateLoadException(Throwable cause) {
      super(cause);
   }
}
