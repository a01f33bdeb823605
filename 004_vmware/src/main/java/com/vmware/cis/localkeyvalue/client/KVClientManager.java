package com.vmware.cis.localkeyvalue.client;

/**
 * Reads and writes keys of the local key value service; the service's faults are thrown as they come.
 */
public interface KVClientManager {
   void put(String key, String value);

   /** The value of the key, null if there is none. */
   String get(String key);

   void delete(String key);
}
