package com.vmware.cis.data.internal.adapters.vmomi.impl;

import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;

import java.net.URI;
import java.security.KeyStore;

/**
 * Makes the HTTP configurations of the VLSI clients: trust the trust store, and where a
 * thumbprint is given, a server certificate with that thumbprint.
 */
public final class SharedHttpConfigurationFactory implements HttpConfigurationFactory {

   private static final int TIMEOUT_MS = 180000;
   private static final int MAX_CONNECTIONS = 20;

   @Override
   public HttpConfiguration createConfiguration(URI uri, KeyStore trustStore) {
      return createConfiguration(uri, trustStore, null, null);
   }

   @Override
   public HttpConfiguration createConfiguration(URI uri, KeyStore trustStore, String thumbprint,
         String thumbprintAlgorithm) {
      HttpConfiguration config = HttpConfiguration.Factory.newInstance();
      config.setTrustStore(trustStore);
      if (thumbprint != null) {
         config.setThumbprintVerifier(ThumbprintVerifier.Factory
               .createAllowKnownThumbprintVerifier(new String[] { thumbprint }));
      }
      config.setTimeoutMs(TIMEOUT_MS);
      config.setMaxConnections(MAX_CONNECTIONS);
      return config;
   }
}
