/*
 * Interface for string storage addressed by category and key. One value is read, written, written
 * only if absent, or removed by key, and a whole category is read as a set of pairs or removed at
 * once; every call may throw IOException.
 */
package com.vmware.cis.license.subscription.managment.server.core.storage;

import java.io.IOException;
import java.util.Set;

/**
 * Key-value storage whose values are grouped in categories.
 */
public interface Storage {

   String getValue(String category, String key) throws IOException;

   Set<KeyValue> getCategory(String category) throws IOException;

   void put(String category, KeyValue keyValue) throws IOException;

   boolean putIfAbsent(String category, KeyValue keyValue) throws IOException;

   boolean removeValue(String category, String key) throws IOException;

   boolean removeCategory(String category) throws IOException;

   /**
    * One stored entry: its key and value.
    */
   class KeyValue {
      public final String key;
      public final String value;

      public KeyValue(String key, String value) {
         this.key = key;
         this.value = value;
      }
   }
}
