package com.vmware.cis.kv.client;

/**
 * A write of a key; the expected generation and last writer make it conditional.
 */
public interface ClientPutSpec {
   String getKey();

   Object getValue();

   String getOperationID();

   long getExpectedGeneration();

   String getExpectedLastWriter();

   /** Fails the write if the key exists already. */
   boolean getCheckForCreate();
}
