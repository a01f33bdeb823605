package com.vmware.cis.kv.client;

/**
 * Hands out the client caches of providers and closes them together.
 */
public interface ClientManager {
   ClientCache getClientCache(String provider, ValueMarshaller marshaller);

   void close();
}
