package com.vmware.cis.core.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A map that counts its changes in generations, so a reader can ask for what changed since the
 * generation it last saw.
 */
public class GenerationalCache<K, V> {
   private final Map<K, V> _values = new HashMap<K, V>();
   /** The generation each key last changed in; kept for removed keys too. */
   private final Map<K, Long> _changedIn = new HashMap<K, Long>();
   private long _generation;

   public synchronized void put(K key, V value) {
      _values.put(key, value);
      _changedIn.put(key, ++_generation);
   }

   public synchronized void remove(K key) {
      if (_values.remove(key) != null) {
         _changedIn.put(key, ++_generation);
      }
   }

   public synchronized V get(K key) {
      return _values.get(key);
   }

   /**
    * The changes since the given generation (a removed key maps to null), or every value when the
    * version is null or not one this cache gave out.
    */
   public synchronized Update<K, V> getUpdates(String fromVersion) {
      Long from = null;
      try {
         from = fromVersion == null ? null : Long.valueOf(fromVersion);
      } catch (NumberFormatException e) {
         from = null;
      }
      String version = Long.toString(_generation);
      if (from == null || from > _generation) {
         return new Update<K, V>(version, false, new HashMap<K, V>(_values));
      }
      Map<K, V> changes = new HashMap<K, V>();
      for (Map.Entry<K, Long> e : _changedIn.entrySet()) {
         if (e.getValue() > from) {
            changes.put(e.getKey(), _values.get(e.getKey()));
         }
      }
      return new Update<K, V>(version, true, changes);
   }

   /**
    * Values with the version they bring the reader to, and whether they are only the changes.
    */
   public static class Update<K, V> {
      private final String _version;
      private final boolean _isDelta;
      private final Map<K, V> _map;

      public Update(String version, boolean isDelta, Map<K, V> map) {
         _version = version;
         _isDelta = isDelta;
         _map = Collections.unmodifiableMap(map);
      }

      public String getVersion() {
         return _version;
      }

      public boolean isDelta() {
         return _isDelta;
      }

      public Map<K, V> getMap() {
         return _map;
      }
   }
}
