package com.vmware.cis.kv.client;

/**
 * A value with the generation and the node that last wrote it.
 */
public interface ClientValue {
   Object getValue();

   long getGeneration();

   String getLastWriter();
}
