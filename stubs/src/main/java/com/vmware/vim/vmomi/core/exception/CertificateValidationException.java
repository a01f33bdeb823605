// Stand-in for the vmomi runtime fault com.vmware.vim.vmomi.core.exception.CertificateValidationException (outside code).
package com.vmware.vim.vmomi.core.exception;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/** A server certificate chain that the client did not trust: the chain, its thumbprint and the verdict. */
public class CertificateValidationException extends CertificateException {
   private static final long serialVersionUID = 1L;

   private final X509Certificate[] _certificateChain;
   private final String _thumbprint;
   private final boolean _isTrusted;

   public CertificateValidationException(X509Certificate[] certificateChain, String thumbprint, boolean isTrusted,
         String message) {
      super(message);
      _certificateChain = certificateChain;
      _thumbprint = thumbprint;
      _isTrusted = isTrusted;
   }

   public X509Certificate[] getCertificateChain() {
      return _certificateChain;
   }

   public String getThumbprint() {
      return _thumbprint;
   }

   public boolean getIsTrusted() {
      return _isTrusted;
   }
}
