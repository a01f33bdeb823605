// Stand-in for the local key value service's managed object LocalKVManager:local-kv-mgr (outside code).
package com.vmware.vim.query.server;

import com.vmware.vim.binding.cis.kvlocal.Manager;
import com.vmware.vim.vmomi.core.Future;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keys and values in memory. */
class LocalKvManagerImpl extends InventoryServer.Mo implements Manager {
   private final Map<String, String> _values = new ConcurrentHashMap<>();

   LocalKvManagerImpl(InventoryServer server) {
      super(server, "LocalKVManager", "local-kv-mgr");
   }

   @Override
   public void put(String key, String value, Future<Void> result) {
      _values.put(key, value);
      result.set();
   }

   @Override
   public void get(String key, Future<String> result) {
      result.set(_values.get(key));
   }

   @Override
   public void delete(String key, Future<Void> result) {
      _values.remove(key);
      result.set();
   }
}
