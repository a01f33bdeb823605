/*
 * Adds timing logs to providers and to connectors. A wrapped connector times each getConnection
 * call against the configured threshold. It then returns a connection whose provider is a
 * ProfiledDataProvider with the same threshold, and whose close goes to the original connection.
 * Results and exceptions pass through unchanged.
 */
package com.vmware.cis.data.internal.provider.profiler;

import com.vmware.cis.data.internal.provider.AuthenticationTokenSource;
import com.vmware.cis.data.internal.provider.DataProviderConnection;
import com.vmware.cis.data.internal.provider.DataProviderConnector;
import com.vmware.cis.data.provider.DataProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps providers and connectors with {@link ProfiledDataProvider}. A
 * profiled connector also logs how long opening a connection takes.
 */
public final class DataProviderProfilerFactory {

   private static final Logger _logger =
         LoggerFactory.getLogger(DataProviderProfilerFactory.class);

   private DataProviderProfilerFactory() {
   }

   public static DataProvider profileProvider(DataProvider provider, long operationThreshold) {
      return ProfiledDataProvider.create(provider, operationThreshold);
   }

   public static DataProviderConnector profileConnector(
         final DataProviderConnector connector, final OperationThresholdConfig config) {
      // These checks run only when assertions are enabled; otherwise a null fails on first use.
      assert connector != null;
      assert config != null;
      return new DataProviderConnector() {
         @Override
         public DataProviderConnection getConnection(AuthenticationTokenSource authn) {
            long start = System.nanoTime();
            // If opening the connection throws, nothing is logged and the exception propagates
            // before any wrapping.
            final DataProviderConnection connection = connector.getConnection(authn);
            // Nanoseconds are cut to whole milliseconds. For example, 3,000,900,000 ns gives 3000
            // ms, which is not above a 3000 ms threshold and so logs at debug.
            long elapsed = (System.nanoTime() - start) / 1_000_000L;
            if (elapsed > config.getOperationThreshold()) {
               _logger.warn("Slow operation. Connecting with {} took {} ms", connector, elapsed);
            } else {
               _logger.debug("Connecting with {} took {} ms", connector, elapsed);
            }
            // The threshold is read again for each connection and handed to the provider wrapper.
            final DataProvider profiled = profileProvider(connection.getDataProvider(),
                  config.getOperationThreshold());
            return new DataProviderConnection() {
               @Override
               public DataProvider getDataProvider() {
                  return profiled;
               }

               @Override
               public void close() throws Exception {
                  connection.close();
               }
            };
         }

         @Override
         public String toString() {
            return connector.toString();
         }
      };
   }
}
