package com.vmware.vim.query.client;

/**
 * How a client logs in again when the query service reports the session as not authenticated.
 */
public interface AuthenticationStrategy {
   int getMaxLoginAttempts();

   void login(Client client);
}
