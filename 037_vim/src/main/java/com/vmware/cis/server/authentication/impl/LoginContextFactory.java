package com.vmware.cis.server.authentication.impl;

import com.vmware.cis.authorization.impl.LoginContext;
import com.vmware.vim.sso.client.SamlToken;

/**
 * Makes the login context kept with a session logged in by a SAML token.
 */
public class LoginContextFactory {

   public LoginContext create(SamlToken token) {
      return new TokenLoginContext(token);
   }

   /** A login by SAML token: the token it was made with. */
   public static class TokenLoginContext implements LoginContext {
      private final SamlToken _token;

      public TokenLoginContext(SamlToken token) {
         _token = token;
      }

      public SamlToken getToken() {
         return _token;
      }
   }
}
