package com.vmware.cis.kv.client;

/**
 * How a key value client logs in again when the service reports the session as not authenticated.
 */
public interface AuthenticationStrategy {
   int getMaxLoginAttempts();

   void login(KVClient client);
}
