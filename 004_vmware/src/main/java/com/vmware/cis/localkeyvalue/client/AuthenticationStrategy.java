package com.vmware.cis.localkeyvalue.client;

/**
 * How a local key value client logs in again when the service reports the session as not authenticated.
 */
public interface AuthenticationStrategy {
   int getMaxLoginAttempts();

   void login(KVClient client);
}
