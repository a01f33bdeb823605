/*
 * Declares how callers obtain a ProviderClient for a provider endpoint URI, extending the general
 * ClientFactory contract. The two current overloads take the URI alone or together with a
 * ClientFactory.Configuration. The deprecated overloads instead take separate pieces: HTTP
 * settings, authentication data, an authentication strategy and a client class.
 */
package com.vmware.vim.query.client.provider;

import com.vmware.vim.query.client.AuthenticationData;
import com.vmware.vim.query.client.AuthenticationStrategy;
import com.vmware.vim.query.client.ClientFactory;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;

import java.net.URI;

public interface ProviderClientFactory extends ClientFactory {
   public ProviderClient createClient(URI providerUri);
   public ProviderClient createClient(URI providerUri,
                                      ClientFactory.Configuration configuration);

   @Deprecated
   public ProviderClient createClient(URI providerUri,
                                      AuthenticationStrategy authStrategy); 

   @Deprecated
   public ProviderClient createClient(URI providerUri,
                                      HttpConfiguration httpConfig,
                                      AuthenticationData authData);
   
   @Deprecated
   public ProviderClient createClient(URI providerUri,
                                      HttpConfiguration httpConfig,
                                      AuthenticationData authData,
                                      AuthenticationStrategy authStrategy);
   
   /**
    * The widest deprecated overload adds a Class<?> clientClass argument, and the interface leaves
    * its use entirely to the implementation.
    */
   @Deprecated
   public ProviderClient createClient(URI providerUri, 
                                      HttpConfiguration httpConfig, 
                                      AuthenticationData authData, 
                                      AuthenticationStrategy authStrategy,
                                      Class<?> clientClass);
}
