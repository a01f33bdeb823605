/*
 * Creates ClientImpl instances. Each overload passes its arguments straight to a ClientImpl
 * constructor and returns the new client; no client is cached or shared between calls.
 */
package com.vmware.vim.query.client.impl;

import com.vmware.vim.query.client.AuthenticationData;
import com.vmware.vim.query.client.AuthenticationStrategy;
import com.vmware.vim.query.client.Client;
import com.vmware.vim.query.client.ClientFactory;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;

import java.net.URI;

/**
 * Makes {@link ClientImpl} clients.
 */
public class ClientFactoryImpl implements ClientFactory {

   /**
    * Same as the Configuration overload called with a null Configuration.
    */
   public Client createClient(URI uri) {
      return new ClientImpl(uri, null);
   }

   public Client createClient(URI uri, Configuration configuration) {
      return new ClientImpl(uri, configuration);
   }

   @Deprecated
   public Client createClient(URI uri, AuthenticationStrategy authStrategy) {
      return new ClientImpl(uri, null, null, authStrategy, null);
   }

   /**
    * Without an authentication strategy, so both the strategy and the version are null.
    */
   @Deprecated
   public Client createClient(URI uri, HttpConfiguration httpConfig, AuthenticationData authData) {
      return new ClientImpl(uri, httpConfig, authData, null, null);
   }

   @Deprecated
   public Client createClient(URI uri, HttpConfiguration httpConfig, AuthenticationData authData,
                              AuthenticationStrategy authStrategy) {
      return new ClientImpl(uri, httpConfig, authData, authStrategy, null);
   }

   /**
    * Passes every argument through; it is the only five-argument call whose version is not null.
    */
   @Deprecated
   public Client createClient(URI uri, HttpConfiguration httpConfig, AuthenticationData authData,
                              AuthenticationStrategy authStrategy, Class<?> version) {
      return new ClientImpl(uri, httpConfig, authData, authStrategy, version);
   }
}
