package com.vmware.vim.vcauthenticate;

import java.security.cert.X509Certificate;

/**
 * The state of a certificate login: the client's certificate and the challenge sent to it.
 */
public class CertificateNegotiation {
   private X509Certificate _certificate;
   private byte[] _challenge;

   public X509Certificate getCertificate() {
      return _certificate;
   }

   public void setCertificate(X509Certificate certificate) {
      _certificate = certificate;
   }

   public byte[] getChallenge() {
      return _challenge;
   }

   public void setChallenge(byte[] challenge) {
      _challenge = challenge;
   }
}
