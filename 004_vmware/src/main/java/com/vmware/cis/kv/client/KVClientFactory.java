package com.vmware.cis.kv.client;

import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;

import java.net.URI;

/**
 * Makes key value service clients.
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

   /**
    * All defaults.
    */
   public static class DefaultConfiguration implements Configuration {
      public HttpClientConfiguration getClientConfig() {
         return null;
      }

      public Class<?> getVersion() {
         return null;
      }

      public AuthenticationStrategy getAuthenticationStrategy() {
         return null;
      }
   }

   KVClient createClient(URI uri);

   KVClient createClient(URI uri, Configuration configuration);
}
