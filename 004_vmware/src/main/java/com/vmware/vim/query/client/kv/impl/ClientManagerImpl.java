/*
 * Each getClientCache call creates a new ClientCacheImpl, wires it to the current server manager
 * and the given marshaller, and records it. close() closes every recorded cache and then reports
 * this manager as closed to the owning KVClientImpl.
 */
package com.vmware.vim.query.client.kv.impl;

import com.vmware.cis.kv.client.ClientCache;
import com.vmware.cis.kv.client.ClientManager;
import com.vmware.cis.kv.client.ValueMarshaller;
import com.vmware.vim.binding.cis.kv.Manager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Client caches of providers over one key value manager; closing it closes them.
 */
class ClientManagerImpl implements ClientManager {
   private final KVClientImpl _kvClient;
   /**
    * A copy-on-write list, so close() can iterate while other threads add caches without a
    * ConcurrentModificationException.
    */
   private final List<ClientCacheImpl> _caches = new CopyOnWriteArrayList<ClientCacheImpl>();
   private Manager _serverManager;

   ClientManagerImpl(KVClientImpl kvClient) {
      _kvClient = kvClient;
   }

   /**
    * Call this before getClientCache. Each cache copies the manager value at creation, so a later
    * call does not reach caches already made.
    */
   void setServerManager(Manager serverManager) {
      _serverManager = serverManager;
   }

   /**
    * Calls are not deduplicated: two calls with the same provider give two caches, and close()
    * closes both.
    */
   public ClientCache getClientCache(String provider, ValueMarshaller marshaller) {
      ClientCacheImpl cache = new ClientCacheImpl(provider);
      cache.setServerManager(_serverManager);
      cache.setValueMarshaller(marshaller);
      _caches.add(cache);
      return cache;
   }

   public void close() {
      for (ClientCacheImpl cache : _caches) {
         cache.close();
      }
      _caches.clear();
      _kvClient.reportClientMgrClosed(this);
   }
}
