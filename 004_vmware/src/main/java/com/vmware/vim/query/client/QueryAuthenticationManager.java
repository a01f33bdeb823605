package com.vmware.vim.query.client;

import com.vmware.vim.query.client.exception.ClientException;
import com.vmware.vim.sso.client.SamlToken;

import java.security.PrivateKey;

/**
 * Logs a client in to the query service (by ticket, user name and password or SAML token) and out.
 */
public interface QueryAuthenticationManager {

   /**
    * A login token handed to {@link QueryAuthenticationManager#loginByToken()}.
    */
   public interface AuthenticationToken {
      public enum Type {
         TICKET
      }

      Type getType();

      String getData();
   }

   void setToken(AuthenticationToken token);

   void loginByToken() throws ClientException;

   void login(String username, String password) throws ClientException;

   void loginBySamlToken(SamlToken samlToken, PrivateKey privateKey) throws ClientException;

   void logout() throws ClientException;

   AuthenticationData getAuthenticationData();
}
