/*
 * Turns the callback-style calls of the local key value manager into blocking ones: each public
 * method hands a fresh BlockingFuture to the manager and waits on it through the shared get
 * helper.
 */
package com.vmware.cis.localkeyvalue.client.impl;

import com.vmware.cis.localkeyvalue.client.KVClientManager;
import com.vmware.vim.binding.cis.kvlocal.Manager;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;

import java.util.concurrent.ExecutionException;

/**
 * Blocking calls of the local key value manager.
 */
class KVClientManagerImpl implements KVClientManager {
   private final Manager _manager;

   KVClientManagerImpl(Manager manager) {
      _manager = manager;
   }

   public void put(String key, String value) {
      BlockingFuture<Void> f = new BlockingFuture<Void>();
      _manager.put(key, value, f);
      get(f);
   }

   public String get(String key) {
      BlockingFuture<String> f = new BlockingFuture<String>();
      _manager.get(key, f);
      return get(f);
   }

   public void delete(String key) {
      BlockingFuture<Void> f = new BlockingFuture<Void>();
      _manager.delete(key, f);
      get(f);
   }

   /**
    * Waits for the future. A RuntimeException cause is rethrown unchanged, so service faults reach
    * callers as thrown; other causes and interrupts become IllegalStateException, and the
    * interrupt flag is set again for callers up the stack.
    */
   private static <T> T get(BlockingFuture<T> f) {
      try {
         return f.get();
      } catch (ExecutionException e) {
         if (e.getCause() instanceof RuntimeException) {
            throw (RuntimeException) e.getCause();
         }
         throw new IllegalStateException(e.getCause());
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
         throw new IllegalStateException(e);
      }
   }
}
