/*
 * Declares what a key value service client offers: the service's manager and client manager, login
 * by SAML token and private key or by user name and password, logout, close, and the server URI.
 */
package com.vmware.cis.kv.client;

import com.vmware.cis.kv.client.exception.KVException;
import com.vmware.vim.binding.cis.kv.Manager;
import com.vmware.vim.sso.client.SamlToken;

import java.net.URI;
import java.security.PrivateKey;

/**
 * A client of the key value service.
 */
public interface KVClient {
   Manager getKeyValueManager();

   ClientManager getKeyValueClientManager();

   void loginBySamlToken(SamlToken samlToken, PrivateKey privateKey) throws KVException;

   void login(String username, String password) throws KVException;

   boolean logout();

   void close();

   URI getServerUri();
}
