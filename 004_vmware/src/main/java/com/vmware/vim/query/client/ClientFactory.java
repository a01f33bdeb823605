/*
 * Makes query service clients for a URI. The two non-deprecated methods take all defaults or a
 * Configuration whose null members take defaults; the deprecated overloads pass HTTP settings,
 * shared authentication data, a re-login strategy and a version as separate arguments.
 */
package com.vmware.vim.query.client;

import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;

import java.net.URI;

/**
 * Makes query service clients for a service URI.
 */
public interface ClientFactory {

   /**
    * Settings of a new client; a null value takes the default.
    */
   public interface Configuration {
      HttpClientConfiguration getClientConfig();

      Class<?> getVersion();

      /**
       * How the client logs in again when the service reports the session as not authenticated;
       * null takes the default.
       */
      AuthenticationStrategy getAuthenticationStrategy();
   }

   Client createClient(URI uri);

   Client createClient(URI uri, Configuration configuration);

   @Deprecated
   Client createClient(URI uri, AuthenticationStrategy authStrategy);

   @Deprecated
   Client createClient(URI uri, HttpConfiguration httpConfig, AuthenticationData authData);

   @Deprecated
   Client createClient(URI uri, HttpConfiguration httpConfig, AuthenticationData authData,
                       AuthenticationStrategy authStrategy);

   @Deprecated
   Client createClient(URI uri, HttpConfiguration httpConfig, AuthenticationData authData,
                       AuthenticationStrategy authStrategy, Class<?> version);
}
