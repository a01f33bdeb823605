package com.vmware.cis.localkeyvalue.client;

import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;

/**
 * Settings of local key value clients.
 */
public interface KVClientFactory {

   /**
    * Settings of a new client; a null value takes the default.
    */
   public interface Configuration {
      HttpClientConfiguration getClientConfig();

      Class<?> getVersion();

      AuthenticationStrategy getAuthenticationStrategy();
   }
}
