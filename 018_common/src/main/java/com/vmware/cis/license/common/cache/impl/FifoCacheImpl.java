/*
 * Keeps at most a fixed number of key-value pairs and, once full, drops whichever was inserted
 * earliest, no matter how often it was read. Storage is an insertion-ordered LinkedHashMap whose
 * eviction hook enforces the limit, and every public method runs under one read-write lock.
 */
package com.vmware.cis.license.common.cache.impl;

import com.vmware.cis.license.common.cache.Cache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * FifoCacheImpl - implementation of a first-in first-out cache.
 */
public class FifoCacheImpl<K, V> implements Cache<K, V> {
   /**
    * Put and both invalidate methods take the write lock; get and contains share the read lock,
    * since lookups in an insertion-ordered map never reorder it.
    */
   private final ReentrantReadWriteLock _rwLock;
   private FifoTable<K, V> _table;

   /**
    * The FifoTable storage map for returned objects
    */
   private static class FifoTable<K, V> extends LinkedHashMap<K, V> {
      private static final long serialVersionUID = 1L;
      private final int _capacity;

      public FifoTable(int capacity) {
         // False keeps insertion order, so reads never change which entry is evicted next.
         super(capacity + 1, 0.75f /* load factor */, false /*
                                                            * insertion order
                                                            * accessOrder
                                                            */);
         _capacity = capacity;
      }

      @Override
      protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
         // LinkedHashMap asks this after each put: with capacity 3, putting A, B, C, D makes size
         // 4, so A goes; replacing an existing key keeps its place.
         return size() > _capacity;
      }
   }

   /**
    * @param capacity
    *           Maximum number of entries held by the cache
    */
   public FifoCacheImpl(int capacity) {
      _rwLock = new ReentrantReadWriteLock();
      _table = new FifoTable<K, V>(capacity);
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
      _rwLock.readLock().lock();
      try {
         return _table.get(key);
      } finally {
         _rwLock.readLock().unlock();
      }
   }

   @Override
   public boolean contains(K key) {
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
