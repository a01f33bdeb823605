package com.vmware.vim.query.client.provider.impl;

import com.vmware.vim.binding.dataservice.provider.ProviderManager;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.query.client.AuthenticationData;
import com.vmware.vim.query.client.AuthenticationStrategy;
import com.vmware.vim.query.client.ClientFactory;
import com.vmware.vim.query.client.impl.ClientImpl;
import com.vmware.vim.query.client.provider.AtomFeedPoster;
import com.vmware.vim.query.client.provider.ProviderClient;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;

import java.net.URI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProviderClientImpl extends ClientImpl implements ProviderClient {
   private static final Log _log = LogFactory.getLog(ProviderClientImpl.class);
   /**
    * Field initializers run after the superclass constructor returns, so the poster receives this
    * client with its base state already set. A single poster is shared by every caller of
    * getAtomFeedPoster.
    */
   private AtomFeedPoster _poster = new AtomFeedPosterImpl(this);

   /**
    * Creates a new ProviderClient with the specified uri and authentication data.
    *
    * @param queryServiceUri
    *           The uri to core query service.
    * @param httpConfig
    *           The HTTP configuration.
    * @param ad
    *           The authentication data.
    * @param authStrategy
    *           AuthenticationStrategy
    * @param version
    *           The binding version.
    */
   @Deprecated
   public ProviderClientImpl(URI queryServiceUri, HttpConfiguration httpConfig,
         AuthenticationData ad, AuthenticationStrategy authStrategy, Class<?> version) {
      super(queryServiceUri, httpConfig, ad, authStrategy, version);
   }

   /**
    * Creates a new ProviderClient with the specified uri and configuration.
    *
    * @param queryServiceUri The uri to core query service.
    * @param config ProviderClient configuration.
    */
   public ProviderClientImpl(URI queryServiceUri, ClientFactory.Configuration config) {
      super(queryServiceUri, config);
   }

   @Override
   public AtomFeedPoster getAtomFeedPoster() {
      return _poster;
   }

   @Override
   public ProviderManager getProviderManager() {
      // The managed object reference is fixed by type and value, so every call targets the same
      // provider manager.
      ManagedObjectReference mor = new ManagedObjectReference(
         "InventoryServiceProviderManager", "ds-provider-mgr");

      // Each call builds a new stub rather than caching one.
      return _vmomiDsClient.createStub(ProviderManager.class, mor);
   }
}
