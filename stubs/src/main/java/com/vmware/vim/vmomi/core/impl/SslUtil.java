// Stand-in for the vmomi runtime class com.vmware.vim.vmomi.core.impl.SslUtil (outside code).
package com.vmware.vim.vmomi.core.impl;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

public final class SslUtil {
   private SslUtil() {
   }

   /** SHA-1 of the DER certificate as colon separated upper-case hex, e.g. "AB:01:...". */
   public static String computeCertificateThumbprint(X509Certificate certificate)
         throws NoSuchAlgorithmException, CertificateEncodingException {
      byte[] digest = MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded());
      StringBuilder sb = new StringBuilder();
      for (byte b : digest) {
         if (sb.length() > 0) {
            sb.append(':');
         }
         sb.append(String.format("%02X", b));
      }
      return sb.toString();
   }
}
