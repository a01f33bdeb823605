/*
 * Builds lookup clients that share one trust store, one executor and one version class. Each
 * createLookupClient call assembles a new HTTP client configuration from those values and from the
 * optional timeout and thumbprint verifier. Setters therefore affect only clients created after
 * they are called. Every configuration gets its own retry callback that treats security faults as
 * not-authenticated errors.
 */
package com.vmware.cis.license.server.common.lookup.impl;

import com.vmware.cis.license.client.vmomi.RequestRetryCallbackImpl;
import com.vmware.cis.license.server.common.lookup.LookupClient;
import com.vmware.cis.license.server.common.lookup.LookupClientFactory;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;

import java.net.URI;
import java.security.KeyStore;
import java.util.concurrent.Executor;

/**
 * Lookup client factory
 */
public class LookupClientFactoryImpl implements LookupClientFactory {

   private final Class<?> _versionClass;
   private final KeyStore _trustStore;
   private final Executor _threadPool;
   private ThumbprintVerifier _thumbprintVerifier;
   /**
    * Stays null until setTimeoutMs is called, and in that case the HTTP layer keeps its own
    * default timeout.
    */
   private Integer _timeoutMs;

   public LookupClientFactoryImpl(Class<?> versionClass, KeyStore trustStore, Executor threadPool) {
      _versionClass = versionClass;
      _trustStore = trustStore;
      _threadPool = threadPool;
   }

   /**
    * Sets HTTP connection timeout in milliseconds.
    */
   public void setTimeoutMs(int timeoutMs) {
      _timeoutMs = timeoutMs;
   }

   @Override
   public LookupClient createLookupClient(URI lookupServiceUri) {
      // A new configuration is built for every client, so clients do not share retry callback
      // instances.
      HttpClientConfiguration httpClientConfig = createClientConfiguration();
      LookupClient client = new LookupClientImpl(_versionClass, lookupServiceUri, httpClientConfig);
      return client;
   }

   /**
    * Sets thumbprint verifier to be used when making SSL connections
    */
   public void setThumbprintVerifier(ThumbprintVerifier thumbprintVerifier) {
      _thumbprintVerifier = thumbprintVerifier;
   }

   private HttpClientConfiguration createClientConfiguration() {
      HttpClientConfiguration clientConfig = HttpClientConfiguration.Factory.newInstance();

      HttpConfiguration httpConfiguration = HttpConfiguration.Factory.newInstance();
      httpConfiguration.setTrustStore(_trustStore);
      // Makes the HTTP layer check pooled connections for staleness before reusing them.
      httpConfiguration.setCheckStaleConnection(true);
      if (_timeoutMs != null) {
         httpConfiguration.setTimeoutMs(_timeoutMs);
      }
      // With no verifier set, certificate checks rely on the trust store alone.
      if (_thumbprintVerifier != null) {
         httpConfiguration.setThumbprintVerifier(_thumbprintVerifier);
      }
      clientConfig.setHttpConfiguration(httpConfiguration);

      clientConfig.setRequestRetryCallback(new LookupServiceRequestRetryCallbackImpl());
      clientConfig.setExecutor(_threadPool);
      return clientConfig;
   }

   /**
    * Retry policy for lookup service calls; the value passed to the superclass constructor
    * configures the base retry behavior.
    */
   private static class LookupServiceRequestRetryCallbackImpl extends RequestRetryCallbackImpl {
      public LookupServiceRequestRetryCallbackImpl() {
         super(1);
      }

      public void login() {
         // Not implemented
      }

      public boolean isNotAuthenticatedError(Exception error) {
         // Both the EVDATIX SecurityError fault and Java's SecurityException count as
         // not-authenticated errors.
         return (error instanceof SecurityError || error instanceof SecurityException);
      }

      @Override
      public boolean isRetryAppropriate(Exception error, String methodName) {
         if (!super.isRetryAppropriate(error, methodName)) {
            return false;
         }
         return true;
      }
   }
}
