/*
 * Times each query and schema call on a wrapped provider and picks the log level by comparing the
 * elapsed milliseconds with a fixed threshold. Results are returned unchanged. Both calls measure
 * through elapsedMs and choose the level through log, which adds a "Slow operation." prefix only
 * at warn level.
 */
package com.vmware.cis.data.internal.provider.profiler;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.provider.DataProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Measures the calls to a {@link DataProvider}: each call is logged at debug
 * level with its duration, and at warn level when it takes longer than the
 * threshold. Failures are logged with the query and passed on.
 */
public final class ProfiledDataProvider implements DataProvider {

   private static final Logger _logger =
         LoggerFactory.getLogger(ProfiledDataProvider.class);

   private final DataProvider _provider;
   private final long _thresholdMs;

   private ProfiledDataProvider(DataProvider provider, long thresholdMs) {
      _provider = provider;
      _thresholdMs = thresholdMs;
   }

   /**
    * Profiles the provider with the default threshold.
    */
   public static DataProvider create(DataProvider provider) {
      return create(provider, OperationThresholdConfig.DEFAULT_OPERATION_THRESHOLD_MS);
   }

   /**
    * A null provider is rejected here, so executeQuery and getSchema never delegate to null. The
    * threshold itself is not checked.
    */
   public static DataProvider create(DataProvider provider, long thresholdMs) {
      if (provider == null) {
         throw new IllegalArgumentException("provider must not be null");
      }
      return new ProfiledDataProvider(provider, thresholdMs);
   }

   @Override
   public ResultSet executeQuery(Query query) {
      long start = System.nanoTime();
      try {
         ResultSet result = _provider.executeQuery(query);
         long elapsed = elapsedMs(start);
         log(elapsed, "Query to {} took {} ms: {}", _provider, elapsed, query);
         return result;
      } catch (RuntimeException ex) {
         _logger.debug("Query to {} failed after {} ms: {}", _provider, elapsedMs(start),
               query, ex);
         throw ex;
      }
   }

   @Override
   public QuerySchema getSchema() {
      long start = System.nanoTime();
      // An exception from the schema call propagates with no log entry.
      QuerySchema schema = _provider.getSchema();
      long elapsed = elapsedMs(start);
      log(elapsed, "Schema of {} retrieved in {} ms", _provider, elapsed);
      return schema;
   }

   @Override
   public String toString() {
      return _provider.toString();
   }

   private void log(long elapsed, String format, Object... args) {
      // The comparison is strict: with a 3000 ms threshold, 3000 ms logs at debug and 3001 ms at
      // warn.
      if (elapsed > _thresholdMs) {
         _logger.warn("Slow operation. " + format, args);
      } else {
         _logger.debug(format, args);
      }
   }

   private static long elapsedMs(long startNanos) {
      return (System.nanoTime() - startNanos) / 1_000_000L;
   }
}
