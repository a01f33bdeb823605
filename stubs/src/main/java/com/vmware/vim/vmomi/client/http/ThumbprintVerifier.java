// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.client.http.ThumbprintVerifier (outside code).
package com.vmware.vim.vmomi.client.http;

import com.vmware.vim.vmomi.client.http.impl.AllowAllThumbprintVerifier;
import com.vmware.vim.vmomi.client.http.impl.AllowFirstThumbprintVerifier;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;

/**
 * Decides whether to trust a TLS server whose certificate does not chain to the trust store, by
 * the SHA-1 thumbprint of its certificate (see SslUtil.computeCertificateThumbprint).
 */
public interface ThumbprintVerifier {
   enum Result {
      MATCH,
      MISMATCH
   }

   Result verify(String thumbprint);

   /**
    * Called once the server is trusted.
    *
    * @param trustedChainAvailable whether the chain was trusted through the trust store
    * @param assertionsVerified whether the verifier was asked (verify returned MATCH)
    */
   void onSuccess(X509Certificate[] chain, String thumbprint, Result result,
         boolean trustedChainAvailable, boolean assertionsVerified) throws SSLException;

   public static final class Factory {
      private Factory() {
      }

      public static ThumbprintVerifier createAllowAllThumbprintVerifier() {
         return new AllowAllThumbprintVerifier();
      }

      public static ThumbprintVerifier createAllowFirstThumbprintVerifier() {
         return new AllowFirstThumbprintVerifier();
      }

      /** Trusts only the given thumbprints (case and ':' separators ignored). */
      public static ThumbprintVerifier createAllowKnownThumbprintVerifier(String[] thumbprints) {
         final java.util.Set<String> known = new java.util.HashSet<String>();
         for (String t : thumbprints) {
            known.add(t.replace(":", "").toUpperCase(java.util.Locale.ROOT));
         }
         return new ThumbprintVerifier() {
            @Override
            public Result verify(String thumbprint) {
               return thumbprint != null
                     && known.contains(thumbprint.replace(":", "").toUpperCase(java.util.Locale.ROOT))
                     ? Result.MATCH : Result.MISMATCH;
            }

            @Override
            public void onSuccess(X509Certificate[] chain, String thumbprint, Result result,
                  boolean trustedChainAvailable, boolean assertionsVerified) {
            }
         };
      }
   }
}
