package com.vmware.cis.kv.client;

/**
 * A delete of a key; the expected generation and last writer make it conditional.
 */
public interface ClientDeleteSpec {
   String getKey();

   String getOperationID();

   long getExpectedGeneration();

   String getExpectedLastWriter();
}
