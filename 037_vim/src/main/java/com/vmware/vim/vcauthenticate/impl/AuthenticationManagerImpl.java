/*
 * Implements the three login kinds over a vmomi SessionManager. Ticket state lives in an in-memory
 * map from one-time ticket to session id. acquireSessionTicket fills the map and loginByTicket
 * drains it. Certificate state lives in the caller's CertificateNegotiation, which
 * loginByCertificate clears at the start of each round and refills only after a trusted
 * certificate arrives. SSPI state lives in the caller's SSPIServerContext. Challenges go back to
 * the caller as exceptions carrying a base64 token, and only a completed SSPI or certificate login
 * creates a new session.
 */
package com.vmware.vim.vcauthenticate.impl;

import com.vmware.vim.jwinauth.Base64;
import com.vmware.vim.jwinauth.SSPIServerContext;
import com.vmware.vim.jwinauth.WinAuthException;
import com.vmware.vim.vcauthenticate.AuthenticationManager;
import com.vmware.vim.vcauthenticate.CertificateNegotiation;
import com.vmware.vim.vcauthenticate.exception.BadRequestException;
import com.vmware.vim.vcauthenticate.exception.CertificateChallengeException;
import com.vmware.vim.vcauthenticate.exception.InvalidTicketException;
import com.vmware.vim.vcauthenticate.exception.NotAuthenticatedException;
import com.vmware.vim.vcauthenticate.exception.SSPIChallengeException;
import com.vmware.vim.vcauthenticate.exception.VimAuthenticateException;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.session.SessionManager;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The login kinds of the login servlet over the server's vmomi sessions:
 * <ul>
 * <li>tickets: a logged-in session hands out one-time tickets; a ticket logs its holder into
 * that session, once;</li>
 * <li>certificates: the client sends a certificate of the trust store (a PKCS12 file), is sent a
 * random challenge, and logs into a new session with its signature of the challenge by the
 * certificate's key (SHA256 with the key's algorithm);</li>
 * <li>SSPI: rounds of the Windows negotiation (jwinauth), into a new session once it completes.</li>
 * </ul>
 */
public class AuthenticationManagerImpl implements AuthenticationManager {
   /**
    * Shared by tickets and challenges; each call draws fresh bytes from it.
    */
   private static final SecureRandom RANDOM = new SecureRandom();
   /**
    * Size of both the ticket secret and the certificate challenge.
    */
   private static final int CHALLENGE_BYTES = 32;

   private final SessionManager _sessionManager;
   /**
    * Maps each ticket to a session id. It is concurrent so servlet threads can add and remove
    * tickets at once. A ticket leaves the map on its first use, whether or not that login then
    * succeeds.
    */
   private final Map<String, String> _ticketSessions = new ConcurrentHashMap<>();
   /**
    * Filled only in the constructor and only read afterwards. contains() compares encoded forms,
    * so a certificate is trusted only if the store holds exactly that certificate.
    */
   private final List<X509Certificate> _trusted = new ArrayList<>();

   /** Trusts the certificates of the PKCS12 file trustStore; none when it is empty. */
   public AuthenticationManagerImpl(SessionManager sessionManager, String trustStore,
         String trustStorePassword) throws Exception {
      _sessionManager = sessionManager;
      // An empty path trusts nothing, so every certificate login then fails at the trust check
      // with NotAuthenticatedException.
      if (!trustStore.isEmpty()) {
         KeyStore store = KeyStore.getInstance("PKCS12");
         try (InputStream in = new FileInputStream(trustStore)) {
            store.load(in, trustStorePassword.toCharArray());
         }
         for (String alias : Collections.list(store.aliases())) {
            Certificate cert = store.getCertificate(alias);
            // Entries of other certificate types are skipped rather than failing the load.
            if (cert instanceof X509Certificate) {
               _trusted.add((X509Certificate) cert);
            }
         }
      }
   }

   @Override
   public SSPIServerContext getSSPIServerContext(String sspiPackage) {
      return new SSPIServerContext(sspiPackage);
   }

   @Override
   public Session loginBySSPI(SSPIServerContext context, String base64Token)
         throws VimAuthenticateException {
      byte[] reply;
      try {
         // accept takes the decoded client token. A WinAuthException from it ends the login as a
         // plain VimAuthenticateException, which the servlet reports as 401.
         reply = context.accept(decode(base64Token));
      } catch (WinAuthException e) {
         throw new VimAuthenticateException(e);
      }
      // A non-null reply means the negotiation needs another round. The reply goes back
      // base64-encoded in the exception, and the caller must call again with the same context.
      // Only a null reply reaches session creation.
      if (reply != null) {
         throw new SSPIChallengeException(Base64.encode(reply));
      }
      return _sessionManager.createSession();
   }

   @Override
   public String acquireSessionTicket(Session session) throws VimAuthenticateException {
      // Only a logged-in session, one with auth data, may hand out tickets.
      if (session.getAuthData() == null) {
         throw new NotAuthenticatedException("The session is not logged in");
      }
      byte[] secret = new byte[CHALLENGE_BYTES];
      RANDOM.nextBytes(secret);
      // The URL-safe alphabet without padding needs no escaping in a URL. For example, 32 bytes
      // are 256 bits, which at 6 bits per character round up to 43 characters.
      String ticket = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(secret);
      // Stores the id, not the Session, so loginByTicket looks the session up again and sees
      // whether it still exists.
      _ticketSessions.put(ticket, session.getId());
      return ticket;
   }

   @Override
   public Session loginByTicket(String ticket) throws VimAuthenticateException {
      // Using remove rather than get makes the ticket single-use even when the check below fails:
      // a second call with the same ticket finds no id.
      String sessionId = _ticketSessions.remove(ticket);
      Session session = _sessionManager.getSession(sessionId);
      // The session may have closed or logged out since the ticket was made. Both cases, like an
      // unknown ticket, end as InvalidTicketException.
      if (session == null || session.getAuthData() == null) {
         throw new InvalidTicketException("Unknown or used ticket");
      }
      return session;
   }

   @Override
   public CertificateNegotiation getCertificateNegotiation() {
      return new CertificateNegotiation();
   }

   /**
    * First round: the token is the client's certificate (DER); second round: its signature of the
    * challenge. A failed round starts the negotiation over.
    */
   @Override
   public Session loginByCertificate(CertificateNegotiation negotiation, String base64Token)
         throws VimAuthenticateException {
      // Decoding comes before any state change, so a non-base64 token leaves the negotiation
      // untouched and yields BadRequestException.
      byte[] token = decode(base64Token);
      X509Certificate cert = negotiation.getCertificate();
      byte[] challenge = negotiation.getChallenge();
      // Clearing the state up front means any exit from this round leaves a fresh negotiation,
      // unless the first-round branch refills it. A client whose signature fails must therefore
      // start again with its certificate.
      negotiation.setChallenge(null, null);
      try {
         // No stored certificate means this is the first round: the token must be a DER
         // certificate that is currently valid and held in the trust store.
         if (cert == null) {
            cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                  .generateCertificate(new ByteArrayInputStream(token));
            cert.checkValidity();
            if (!_trusted.contains(cert)) {
               throw new NotAuthenticatedException("The certificate is not trusted");
            }
            // A fresh random challenge is stored with the certificate and sent back inside the
            // exception. The call ends here without a session; the client's next call carries the
            // signature.
            challenge = new byte[CHALLENGE_BYTES];
            RANDOM.nextBytes(challenge);
            negotiation.setChallenge(cert, challenge);
            throw new CertificateChallengeException(Base64.encode(challenge));
         }
         String keyAlgorithm = cert.getPublicKey().getAlgorithm();
         // Builds the JCA signature name from the key algorithm: an RSA key gives SHA256withRSA,
         // an EC key gives SHA256withECDSA, and a DSA key gives SHA256withDSA.
         Signature signature = Signature.getInstance("SHA256with" + ("EC".equals(keyAlgorithm) ? "ECDSA" : keyAlgorithm));
         signature.initVerify(cert.getPublicKey());
         signature.update(challenge);
         // Verifies the token as a signature over the exact challenge bytes stored in the previous
         // round.
         if (!signature.verify(token)) {
            throw new NotAuthenticatedException("The challenge is not signed by the certificate's key");
         }
      } catch (GeneralSecurityException e) {
         // Parse, validity and verification errors all become NotAuthenticatedException (401 at
         // the servlet), and the negotiation stays cleared.
         throw new NotAuthenticatedException(e.getMessage());
      }
      return _sessionManager.createSession();
   }

   /**
    * Wraps the jwinauth decoder so that an IllegalArgumentException from malformed input becomes
    * BadRequestException, which the servlet maps to 400.
    */
   private static byte[] decode(String base64Token) throws BadRequestException {
      try {
         return Base64.decode(base64Token);
      } catch (IllegalArgumentException e) {
         throw new BadRequestException("The token is not base64");
      }
   }
}
