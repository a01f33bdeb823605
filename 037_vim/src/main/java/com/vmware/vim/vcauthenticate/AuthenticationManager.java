package com.vmware.vim.vcauthenticate;

import com.vmware.vim.jwinauth.SSPIServerContext;
import com.vmware.vim.vcauthenticate.exception.VimAuthenticateException;
import com.vmware.vim.vmomi.server.session.Session;

/**
 * Opens logged-in server sessions: by Windows SSPI, by ticket, by client certificate.
 */
public interface AuthenticationManager {

   /** A new server-side SSPI context for the given security package. */
   SSPIServerContext getSSPIServerContext(String sspiPackage) throws VimAuthenticateException;

   /**
    * One SSPI round: a session once the client is authenticated.
    *
    * @throws com.vmware.vim.vcauthenticate.exception.SSPIChallengeException when the client
    *            must answer a challenge
    */
   Session loginBySSPI(SSPIServerContext context, String base64Token)
         throws VimAuthenticateException;

   /** A one-time ticket that logs into the given (logged-in) session. */
   String acquireSessionTicket(Session session) throws VimAuthenticateException;

   /** The session the ticket was acquired for; the ticket is used up. */
   Session loginByTicket(String ticket) throws VimAuthenticateException;

   /** A new certificate login negotiation. */
   CertificateNegotiation getCertificateNegotiation() throws VimAuthenticateException;

   /**
    * One certificate login round: the client's certificate, then its signature of the challenge.
    *
    * @throws com.vmware.vim.vcauthenticate.exception.CertificateChallengeException with the
    *            challenge the client must sign
    */
   Session loginByCertificate(CertificateNegotiation negotiation, String base64Token)
         throws VimAuthenticateException;
}
