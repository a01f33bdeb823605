package com.vmware.cis.license.common.cache.impl;

import com.vmware.cis.license.common.cache.Cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SimpleTimeBasedCacheImpl - a cache whose entries expire a fixed time after they were put. An
 * expired entry reads as absent. When a put of a new key exceeds the capacity, the entry put
 * earliest is dropped.
 */
public class SimpleTimeBasedCacheImpl<K, V> implements Cache<K, V> {
   private final long _expirationIntervalMs;
   private final LinkedHashMap<K, TimedValue<V>> _table;

   private static class TimedValue<V> {
      final V _value;
      final long _expirationTime;

      TimedValue(V value, long expirationTime) {
         _value = value;
         _expirationTime = expirationTime;
      }
   }

   /**
    * @param expirationIntervalMs
    *           Time in milliseconds after a put during which the entry is kept
    * @param capacity
    *           Maximum number of entries held by the cache
    */
   public SimpleTimeBasedCacheImpl(long expirationIntervalMs, final int capacity) {
      _expirationIntervalMs = expirationIntervalMs;
      // Insertion order: putting a key again moves it to the end, since it is removed first.
      _table = new LinkedHashMap<K, TimedValue<V>>(16, 0.75f, false) {
         private static final long serialVersionUID = 1L;

         @Override
         protected boolean removeEldestEntry(Map.Entry<K, TimedValue<V>> eldest) {
            return size() > capacity;
         }
      };
   }

   @Override
   public synchronized void put(K key, V value) {
      _table.remove(key);
      _table.put(key, new TimedValue<V>(value, System.currentTimeMillis() + _expirationIntervalMs));
   }

   @Override
   public synchronized V get(K key) {
      TimedValue<V> timedValue = getValid(key);
      return timedValue == null ? null : timedValue._value;
   }

   @Override
   public synchronized boolean contains(K key) {
      return getValid(key) != null;
   }

   @Override
   public synchronized void invalidate(K key) {
      _table.remove(key);
   }

   @Override
   public synchronized void invalidate() {
      _table.clear();
   }

   /**
    * Returns the entry of the key, or null if there is none or it has expired (then it is removed).
    */
   private TimedValue<V> getValid(K key) {
      TimedValue<V> timedValue = _table.get(key);
      if (timedValue != null && System.currentTimeMillis() >= timedValue._expirationTime) {
         _table.remove(key);
         return null;
      }
      return timedValue;
   }
}
