package com.vmware.cis.data.internal.adapters.vmomi.impl;

import com.vmware.vim.vmomi.client.http.HttpConfiguration;

import java.net.URI;
import java.security.KeyStore;

/**
 * <p>
 * Factory for creation of {@link HttpConfiguration}. Supports creation
 * based on a trust store and optionally on a thumbprint.
 * </p>
 */
public interface HttpConfigurationFactory {

   /**
    * Returns the default {@link HttpConfiguration} for the given URI and
    * truststore.
    *
    * @param uri Service URI
    * @param trustStore Truststore
    * @return The default {@link HttpConfiguration}.
    */
   public HttpConfiguration createConfiguration(URI uri, KeyStore trustStore);

   /**
    * Returns a {@link HttpConfiguration} based on the given thumbprint.
    *
    * @param uri Service URI
    * @param trustStore Truststore
    * @param thumbprint The thumbprint. Must not be null.
    * @param thumbprintAlgorithm The algorithm used by the thumbprint.
    *           Must not be null.
    * @return {@link HttpConfiguration} based on the given thumbprint
    */
   public HttpConfiguration createConfiguration(URI uri, KeyStore trustStore,
         String thumbprint, String thumbprintAlgorithm);

}
