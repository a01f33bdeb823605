package com.vmware.cis.kv.client;

/**
 * A key and its value.
 */
public interface ClientEntry {
   String getKey();

   ClientValue getValue();
}
