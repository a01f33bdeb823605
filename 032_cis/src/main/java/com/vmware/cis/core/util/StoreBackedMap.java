package com.vmware.cis.core.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A store-backed map over a concurrent hash map (no null keys or values).
 */
public class StoreBackedMap<K, V> extends AbstractStoreBackedMap<K, V> {
   public StoreBackedMap(String name, UpdateFromStoreFunction<K, V> function) {
      super(name, function, new ConcurrentHashMap<K, V>());
   }
}
