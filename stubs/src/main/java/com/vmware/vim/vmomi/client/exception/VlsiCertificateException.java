// Stand-in for the vmomi runtime exception com.vmware.vim.vmomi.client.exception.VlsiCertificateException (outside code).
package com.vmware.vim.vmomi.client.exception;

import java.security.cert.X509Certificate;

/** The server's certificate chain was refused: the chain, its thumbprint and whether it was trusted. */
public class VlsiCertificateException extends ConnectionException {
   private static final long serialVersionUID = 1L;

   private final X509Certificate[] _certificateChain;
   private final String _thumbprint;
   private final boolean _isTrusted;

   public VlsiCertificateException(X509Certificate[] certificateChain, String thumbprint, boolean isTrusted,
         String message, Throwable cause) {
      super(message, cause);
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
