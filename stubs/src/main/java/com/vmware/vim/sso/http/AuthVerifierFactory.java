// Stand-in for the sign-in service request verifier factory com.vmware.vim.sso.http.AuthVerifierFactory (outside code).
package com.vmware.vim.sso.http;

import java.security.cert.X509Certificate;

public final class AuthVerifierFactory {
   private AuthVerifierFactory() {
   }

   /**
    * @param stsSigningCertificates certificates the tokens must be signed with
    * @param clockToleranceSecs clock difference allowed for token validity and request time
    * @param maxRequestAgeSecs how old a signed request may be
    */
   public static AuthVerifier instance(final X509Certificate[] stsSigningCertificates,
         final int clockToleranceSecs, final int maxRequestAgeSecs) {
      final X509Certificate[] certs = stsSigningCertificates.clone();
      return (request, authHeaders) -> SignedRequest.verify(request, authHeaders, certs,
            clockToleranceSecs, maxRequestAgeSecs);
   }
}
