package com.vmware.cis.kv.client;

/**
 * The value that settles a conflict of a key.
 */
public interface ClientConflictResolution {
   String getKey();

   Object getValue();

   String getOperationID();

   long getExpectedGeneration();

   String getExpectedLastWriter();
}
