package com.vmware.vim.vcauthenticate;

import java.security.cert.X509Certificate;

/**
 * The state of a certificate login, kept in the HTTP session between its rounds: the client's
 * certificate and the challenge its key must sign (none before the first round).
 */
public class CertificateNegotiation {
   private X509Certificate _certificate;
   private byte[] _challenge;

   public synchronized X509Certificate getCertificate() {
      return _certificate;
   }

   public synchronized byte[] getChallenge() {
      return _challenge;
   }

   /** Starts the second round (null, null starts over). */
   public synchronized void setChallenge(X509Certificate certificate, byte[] challenge) {
      _certificate = certificate;
      _challenge = challenge;
   }
}
