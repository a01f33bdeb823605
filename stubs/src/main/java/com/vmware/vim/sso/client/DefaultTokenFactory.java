// Stand-in for the sign-in service token parser com.vmware.vim.sso.client.DefaultTokenFactory (outside code).
package com.vmware.vim.sso.client;

import com.vmware.vim.sso.client.exception.InvalidTokenException;
import com.vmware.vim.sso.client.impl.TokenXml;

import java.security.cert.X509Certificate;

/**
 * Reads a token from its XML form. The signature is checked against the STS signing certificates
 * given, and the token must be inside its validity period.
 */
public final class DefaultTokenFactory {
   /** Clock difference allowed when checking the validity period, in seconds. */
   public static final long DEFAULT_CLOCK_TOLERANCE_SEC = 600;

   private DefaultTokenFactory() {
   }

   public static SamlToken createToken(String tokenXml, X509Certificate... trustedStsCertificates)
         throws InvalidTokenException {
      return createToken(tokenXml, DEFAULT_CLOCK_TOLERANCE_SEC, trustedStsCertificates);
   }

   public static SamlToken createToken(String tokenXml, long clockToleranceSec,
         X509Certificate... trustedStsCertificates) throws InvalidTokenException {
      return TokenXml.parse(tokenXml, trustedStsCertificates, clockToleranceSec);
   }
}
