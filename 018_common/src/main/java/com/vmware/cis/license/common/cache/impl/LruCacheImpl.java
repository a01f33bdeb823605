/*
 * Keeps at most a fixed number of key-value pairs and, once full, drops the one least recently
 * read or written. Storage is an access-ordered LinkedHashMap whose eviction hook enforces the
 * limit, and one read-write lock guards every call.
 */
package com.vmware.cis.license.common.cache.impl;

import com.vmware.cis.license.common.cache.Cache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * LruCacheImpl - implementation of a Least-Recently-Used cache.
 */
public class LruCacheImpl<K, V> implements Cache<K, V> {
   private final ReentrantReadWriteLock _rwLock;
   private final LruTable<K, V> _table;

   /**
    * The LruTable storage map for returned objects
    */
   static class LruTable<K, V> extends LinkedHashMap<K, V> {
      private static final long serialVersionUID = 1L;
      private final int _capacity;

      public LruTable(int capacity) {
         super(capacity + 1, 0.75f /* load factor */, true /* access order */);
         _capacity = capacity;
      }

      @Override
      protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
         // With capacity 2: put A, put B, get A, then put C evicts B, because A was used more
         // recently.
         return size() > _capacity;
      }
   }

   /**
    * @param capacity
    *           Maximum number of entries held by the cache
    */
   public LruCacheImpl(int capacity) {
      _rwLock = new ReentrantReadWriteLock();
      _table = new LruTable<K, V>(capacity);
   }

   @Override
   public void put(K key, V value) {
      _rwLock.writeLock().lock();
      try {
         _table.put(key, value);
      } finally {
         _rwLock.writeLock().unlock();
      }
   }

   @Override
   public V get(K key) {
      // Write lock, not read: in an access-ordered map get moves the found entry to the newest
      // end, so lookups modify the map and must not overlap.
      _rwLock.writeLock().lock();
      try {
         return _table.get(key);
      } finally {
         _rwLock.writeLock().unlock();
      }
   }

   @Override
   public boolean contains(K key) {
      // containsKey leaves access order untouched, so contains can share the read lock and does
      // not count as a use.
      _rwLock.readLock().lock();
      try {
         return _table.containsKey(key);
      } finally {
         _rwLock.readLock().unlock();
      }
   }

   @Override
   public void invalidate(K key) {
      _rwLock.writeLock().lock();
      try {
         _table.remove(key);
      } finally {
         _rwLock.writeLock().unlock();
      }
   }

   @Override
   public void invalidate() {
      _rwLock.writeLock().lock();
      try {
         _table.clear();
      } finally {
         _rwLock.writeLock().unlock();
      }
   }

}
