// Stand-in for the sign-in service STS client interface com.vmware.vim.sso.client.SecurityTokenService (outside code).
package com.vmware.vim.sso.client;

import com.vmware.vim.sso.client.exception.CertificateValidationException;
import com.vmware.vim.sso.client.exception.InvalidTokenException;
import com.vmware.vim.sso.client.exception.TokenRequestRejectedException;

/**
 * Client of the STS. Tokens it returns have been checked against the STS signing certificates of
 * its configuration. With a holder-of-key configuration, the tokens are bound to its certificate.
 */
public interface SecurityTokenService {
   SamlToken acquireToken(String userName, String password, TokenSpec tokenSpec)
         throws InvalidTokenException, TokenRequestRejectedException,
         CertificateValidationException;

   /** Signs in as the solution user that owns the holder-of-key certificate. */
   SamlToken acquireTokenByCertificate(TokenSpec tokenSpec) throws InvalidTokenException,
         TokenRequestRejectedException, CertificateValidationException;

   /** Exchanges a token for a new one for the same subject (renewed or delegated). */
   SamlToken acquireTokenByToken(SamlToken token, TokenSpec tokenSpec)
         throws InvalidTokenException, TokenRequestRejectedException,
         CertificateValidationException;
}
