package com.vmware.vim.vcauthenticate.exception;

/**
 * The login goes on: the client must answer the challenge token sent back to it.
 */
public class CertificateChallengeException extends VimAuthenticateException {
   private static final long serialVersionUID = 1L;

   private final String _base64Token;

   public CertificateChallengeException(String base64Token) {
      _base64Token = base64Token;
   }

   /** The challenge, base64 encoded. */
   public String base64Token() {
      return _base64Token;
   }
}
