package com.vmware.cis.core.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A local copy of data held by a store: updated from the store in full or by deltas, and written
 * locally between updates. Each update from the store takes the next number of one sequence shared
 * by all such maps, so updates of different maps can be ordered.
 */
public abstract class AbstractStoreBackedMap<K, V> {
   private static final AtomicLong SEQ = new AtomicLong();

   private final String _name;
   private final UpdateFromStoreFunction<K, V> _function;
   private final Map<K, V> _map;
   private final Map<K, V> _readOnly;
   private final List<CompletableFuture<Void>> _syncWaiters = new ArrayList<CompletableFuture<Void>>();
   private volatile long _syncSeq;
   private boolean _shutDown;

   /**
    * @param map the map holding the data (must be safe for concurrent reads)
    */
   protected AbstractStoreBackedMap(String name, UpdateFromStoreFunction<K, V> function, Map<K, V> map) {
      _name = name;
      _function = function;
      _map = map;
      _readOnly = Collections.unmodifiableMap(map);
   }

   public String getName() {
      return _name;
   }

   /**
    * A live, unmodifiable view of the data.
    */
   public Map<K, V> getMap() {
      return _readOnly;
   }

   public V put(K key, V value) {
      return _map.put(key, value);
   }

   public V remove(K key) {
      return _map.remove(key);
   }

   /**
    * The sequence number of the last update from the store (0 before the first).
    */
   public long getSyncSeq() {
      return _syncSeq;
   }

   /**
    * Applies an update from the store: a full one replaces the data, a delta changes the keys it
    * holds (a null value removes the key). The notification hears of each key whose value changed
    * (a value the function finds the same is no change), then of the update's sequence number.
    */
   public void updatesFromStore(Update<K, V> update, UpdateNotification<K, V> notification) {
      List<CompletableFuture<Void>> waiters;
      synchronized (this) {
         notification.start();
         if (!update.isDelta()) {
            for (K key : new HashSet<K>(_map.keySet())) {
               if (update.getMap().get(key) == null) {
                  notification.change(new Change<K, V>(key, _map.remove(key), null));
               }
            }
         }
         for (Map.Entry<K, V> e : update.getMap().entrySet()) {
            V old = e.getValue() == null ? _map.remove(e.getKey()) : _map.put(e.getKey(), e.getValue());
            if (old == null ? e.getValue() != null
                  : e.getValue() == null || !_function.isSame(old, e.getValue())) {
               notification.change(new Change<K, V>(e.getKey(), old, e.getValue()));
            }
         }
         _syncSeq = SEQ.incrementAndGet();
         notification.done(_syncSeq);
         waiters = new ArrayList<CompletableFuture<Void>>(_syncWaiters);
         _syncWaiters.clear();
      }
      for (CompletableFuture<Void> waiter : waiters) {
         waiter.complete(null);
      }
   }

   /**
    * @return a future done once the map holds data from the store: at once when it has had an
    *         update from the store, else at the first one; it fails when the map is shut down
    *         first
    */
   public synchronized Future<Void> syncNotification() {
      CompletableFuture<Void> waiter = new CompletableFuture<Void>();
      if (_shutDown) {
         waiter.completeExceptionally(new IllegalStateException(_name + " is shut down"));
      } else if (_syncSeq > 0) {
         waiter.complete(null);
      } else {
         _syncWaiters.add(waiter);
      }
      return waiter;
   }

   public synchronized void shutDown() {
      _shutDown = true;
      for (CompletableFuture<Void> waiter : _syncWaiters) {
         waiter.completeExceptionally(new IllegalStateException(_name + " is shut down"));
      }
      _syncWaiters.clear();
   }

   /**
    * Data read from the store: all of it, or only the changes (delta).
    */
   public static class Update<K, V> {
      private final boolean _isDelta;
      private final Map<K, V> _map;

      public Update(boolean isDelta, Map<K, V> map) {
         _isDelta = isDelta;
         _map = map;
      }

      public boolean isDelta() {
         return _isDelta;
      }

      public Map<K, V> getMap() {
         return _map;
      }
   }

   /**
    * Tells whether a value read from the store is the same as the one held.
    */
   public interface UpdateFromStoreFunction<K, V> {
      boolean isSame(V held, V read);
   }

   /**
    * The change of one key's value.
    */
   public static class Change<K, V> {
      private final K _key;
      private final V _oldValue;
      private final V _newValue;

      public Change(K key, V oldValue, V newValue) {
         _key = key;
         _oldValue = oldValue;
         _newValue = newValue;
      }

      public K getKey() {
         return _key;
      }

      public V getOldValue() {
         return _oldValue;
      }

      public V getNewValue() {
         return _newValue;
      }
   }

   /**
    * Hears of the changes one update from the store makes.
    */
   public interface UpdateNotification<K, V> {
      void start();

      void change(Change<K, V> change);

      void done(long seq);
   }

   /**
    * Gives a notification for each update from the store.
    */
   public interface ChangeListener<K, V> {
      UpdateNotification<K, V> newUpdateNotification();
   }
}
