package com.vmware.vim.vcauthenticate.impl;

import com.vmware.vim.jwinauth.SSPIServerContext;
import com.vmware.vim.jwinauth.WinAuthException;
import com.vmware.vim.vcauthenticate.AuthenticationManager;
import com.vmware.vim.vcauthenticate.CertificateNegotiation;
import com.vmware.vim.vcauthenticate.exception.BadRequestException;
import com.vmware.vim.vcauthenticate.exception.CertificateChallengeException;
import com.vmware.vim.vcauthenticate.exception.InvalidTicketException;
import com.vmware.vim.vcauthenticate.exception.NoPrivilegesException;
import com.vmware.vim.vcauthenticate.exception.NotAuthenticatedException;
import com.vmware.vim.vcauthenticate.exception.SessionCreationException;
import com.vmware.vim.vcauthenticate.exception.VimAuthenticateException;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.session.SessionManager;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Opens sessions of the vmomi server's session manager. Tickets are one-time; a certificate login
 * takes a trusted certificate and then its holder's signature (SHA256withRSA) of a random
 * challenge. SSPI needs the Windows platform's SSPI.
 */
public class AuthenticationManagerImpl implements AuthenticationManager {
   private static final SecureRandom RANDOM = new SecureRandom();

   private final Map<String, String> _ticketToSessionId = new ConcurrentHashMap<>();
   private SessionManager _sessionManager;
   private List<X509Certificate> _trustedCertificates = new ArrayList<>();

   public void setSessionManager(SessionManager sessionManager) {
      _sessionManager = sessionManager;
   }

   /** The client certificates that may log in by certificate. */
   public void setTrustedCertificates(List<X509Certificate> trustedCertificates) {
      _trustedCertificates = new ArrayList<>(trustedCertificates);
   }

   @Override
   public SSPIServerContext getSSPIServerContext(String sspiPackage) {
      return new SSPIServerContext(sspiPackage);
   }

   @Override
   public Session loginBySSPI(SSPIServerContext context, String base64Token)
         throws VimAuthenticateException {
      try {
         context.getClientUserName();
      } catch (WinAuthException e) {
         throw new VimAuthenticateException(e);
      }
      throw new NotAuthenticatedException("SSPI login not available");
   }

   @Override
   public String acquireSessionTicket(Session session) throws VimAuthenticateException {
      if (session == null || session.getAuthData() == null) {
         throw new NotAuthenticatedException();
      }
      String ticket = UUID.randomUUID().toString();
      _ticketToSessionId.put(ticket, session.getId());
      return ticket;
   }

   @Override
   public Session loginByTicket(String ticket) throws VimAuthenticateException {
      String id = ticket != null ? _ticketToSessionId.remove(ticket) : null;
      Session session = id != null ? _sessionManager.getSession(id) : null;
      if (session == null || session.getAuthData() == null) {
         throw new InvalidTicketException("invalid ticket");
      }
      return session;
   }

   @Override
   public CertificateNegotiation getCertificateNegotiation() {
      return new CertificateNegotiation();
   }

   @Override
   public Session loginByCertificate(CertificateNegotiation negotiation, String base64Token)
         throws VimAuthenticateException {
      byte[] token;
      try {
         token = Base64.getDecoder().decode(base64Token.trim());
      } catch (IllegalArgumentException e) {
         throw new BadRequestException("Token not base64");
      }
      if (negotiation.getChallenge() == null) {
         X509Certificate cert;
         try {
            cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                  .generateCertificate(new ByteArrayInputStream(token));
         } catch (GeneralSecurityException e) {
            throw new BadRequestException("Token not a certificate");
         }
         if (!_trustedCertificates.contains(cert)) {
            throw new NoPrivilegesException(new GeneralSecurityException("Certificate not trusted"));
         }
         byte[] challenge = new byte[32];
         RANDOM.nextBytes(challenge);
         negotiation.setCertificate(cert);
         negotiation.setChallenge(challenge);
         throw new CertificateChallengeException(Base64.getEncoder().encodeToString(challenge));
      }
      try {
         Signature verifier = Signature.getInstance("SHA256withRSA");
         verifier.initVerify(negotiation.getCertificate().getPublicKey());
         verifier.update(negotiation.getChallenge());
         if (!verifier.verify(token)) {
            throw new NotAuthenticatedException("Challenge not signed by the certificate's key");
         }
      } catch (GeneralSecurityException e) {
         throw new NotAuthenticatedException("Cannot check the challenge signature: " + e);
      }
      Session session = _sessionManager.createSession();
      if (session == null) {
         throw new SessionCreationException();
      }
      return session;
   }
}
