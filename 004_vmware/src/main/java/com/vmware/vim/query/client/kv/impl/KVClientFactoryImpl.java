/*
 * Returns a new KVClientImpl on every call; the one-argument form passes a null Configuration.
 */
package com.vmware.vim.query.client.kv.impl;

import com.vmware.cis.kv.client.KVClient;
import com.vmware.cis.kv.client.KVClientFactory;

import java.net.URI;

/**
 * Makes key value service clients.
 */
public class KVClientFactoryImpl implements KVClientFactory {

   public KVClient createClient(URI uri) {
      return new KVClientImpl(uri, null);
   }

   public KVClient createClient(URI uri, Configuration configuration) {
      return new KVClientImpl(uri, configuration);
   }
}
