// Stand-in for the sign-in service admin client settings com.vmware.vim.sso.admin.client.ClientConfiguration (outside code).
package com.vmware.vim.sso.admin.client;

import com.vmware.vim.sso.client.SamlToken;

import java.security.PrivateKey;

/**
 * Who the admin client acts as: nobody (anonymous), or the subject of a token. A holder-of-key
 * token needs its key, which signs each request.
 */
public class ClientConfiguration {
   private final AuthenticationData _authenticationData;

   public ClientConfiguration() {
      this(null);
   }

   public ClientConfiguration(AuthenticationData authenticationData) {
      _authenticationData = authenticationData;
   }

   public AuthenticationData getAuthenticationData() {
      return _authenticationData;
   }

   public static class AuthenticationData {
      private final SamlToken _token;
      private final PrivateKey _privateKey;

      public AuthenticationData(SamlToken token) {
         this(token, null);
      }

      public AuthenticationData(SamlToken token, PrivateKey privateKey) {
         _token = token;
         _privateKey = privateKey;
      }

      public SamlToken getToken() {
         return _token;
      }

      public PrivateKey getPrivateKey() {
         return _privateKey;
      }
   }
}
