package com.vmware.cis.data.internal.provider;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.provider.DataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang.Validate;

/**
 * Runs queries against data providers. Several queries run in parallel on
 * the executor; the calling thread runs every query that no pool thread has
 * started yet, so a busy (or single-thread) executor cannot dead-lock a
 * caller that itself runs on it.
 */
public final class QueryExecutor {

   private final ExecutorService _executor;

   public QueryExecutor(ExecutorService executor) {
      Validate.notNull(executor);
      _executor = executor;
   }

   public ResultSet executeQuery(DataProvider provider, Query query) {
      Validate.notNull(provider);
      Validate.notNull(query);
      ResultSet result = provider.executeQuery(query);
      if (result == null) {
         throw new IllegalStateException("Data provider " + provider + " returned no result");
      }
      return result;
   }

   /**
    * Runs queries.get(i) against providers.get(i).
    *
    * @return the results in query order
    * @throws RuntimeException the failure of the first failed query
    */
   public List<ResultSet> executeQueries(final List<DataProvider> providers,
         final List<Query> queries) {
      Validate.isTrue(providers.size() == queries.size());
      if (queries.size() == 1) {
         return java.util.Collections.singletonList(
               executeQuery(providers.get(0), queries.get(0)));
      }
      List<FutureTask<ResultSet>> tasks = new ArrayList<>(queries.size());
      for (int i = 0; i < queries.size(); i++) {
         final DataProvider provider = providers.get(i);
         final Query query = queries.get(i);
         FutureTask<ResultSet> task = new FutureTask<>(() -> executeQuery(provider, query));
         tasks.add(task);
         if (i > 0) {
            try {
               _executor.execute(task);
            } catch (RejectedExecutionException ex) {
               // Runs on the calling thread below.
            }
         }
      }
      List<ResultSet> results = new ArrayList<>(tasks.size());
      try {
         for (FutureTask<ResultSet> task : tasks) {
            task.run();
            results.add(task.get());
         }
      } catch (InterruptedException ex) {
         Thread.currentThread().interrupt();
         throw new CancellationException("Interrupted while waiting for query results");
      } catch (ExecutionException ex) {
         Throwable cause = ex.getCause();
         if (cause instanceof RuntimeException) {
            throw (RuntimeException) cause;
         }
         if (cause instanceof Error) {
            throw (Error) cause;
         }
         throw new RuntimeException(cause);
      } finally {
         for (FutureTask<ResultSet> task : tasks) {
            task.cancel(true);
         }
      }
      return results;
   }
}
