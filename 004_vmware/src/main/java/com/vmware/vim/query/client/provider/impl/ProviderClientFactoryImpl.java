/*
 * Creates ProviderClientImpl instances, with the same set of overloads as the plain client
 * factory. Each method passes its arguments straight to a ProviderClientImpl constructor and
 * returns a new provider client.
 */
package com.vmware.vim.query.client.provider.impl;

import com.vmware.vim.query.client.AuthenticationData;
import com.vmware.vim.query.client.AuthenticationStrategy;
import com.vmware.vim.query.client.provider.ProviderClient;
import com.vmware.vim.query.client.provider.ProviderClientFactory;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;

import java.net.URI;

/**
 * Makes {@link ProviderClientImpl} clients.
 */
public class ProviderClientFactoryImpl implements ProviderClientFactory {

   /**
    * Same as the Configuration overload called with a null Configuration.
    */
   public ProviderClient createClient(URI providerUri) {
      return new ProviderClientImpl(providerUri, null);
   }

   public ProviderClient createClient(URI providerUri, Configuration configuration) {
      return new ProviderClientImpl(providerUri, configuration);
   }

   @Deprecated
   public ProviderClient createClient(URI providerUri, AuthenticationStrategy authStrategy) {
      return new ProviderClientImpl(providerUri, null, null, authStrategy, null);
   }

   /**
    * Without an authentication strategy, so both the strategy and the client class are null.
    */
   @Deprecated
   public ProviderClient createClient(URI providerUri, HttpConfiguration httpConfig, AuthenticationData authData) {
      return new ProviderClientImpl(providerUri, httpConfig, authData, null, null);
   }

   @Deprecated
   public ProviderClient createClient(URI providerUri, HttpConfiguration httpConfig, AuthenticationData authData,
                                      AuthenticationStrategy authStrategy) {
      return new ProviderClientImpl(providerUri, httpConfig, authData, authStrategy, null);
   }

   /**
    * Only this overload passes a class as the fifth argument; the other deprecated overloads pass
    * null.
    */
   @Deprecated
   public ProviderClient createClient(URI providerUri, HttpConfiguration httpConfig, AuthenticationData authData,
                                      AuthenticationStrategy authStrategy, Class<?> clientClass) {
      return new ProviderClientImpl(providerUri, httpConfig, authData, authStrategy, clientClass);
   }
}
