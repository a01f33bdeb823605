package com.vmware.cis.data.internal.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs tasks in parallel on an executor and collects their results in task
 * order. The query id of the calling thread ({@link QueryMarker}) goes with
 * the tasks.
 */
public final class TaskExecutor {

   /**
    * What a failed task does to the whole call.
    */
   public enum ErrorHandlingPolicy {
      /** The first failure (in task order) is thrown; the other tasks are cancelled. */
      STRICT,
      /** Failures are logged and the failed tasks left out of the results. */
      LENIENT
   }

   private static final Logger _logger = LoggerFactory.getLogger(TaskExecutor.class);

   private final ExecutorService _executor;
   private final ErrorHandlingPolicy _policy;

   public TaskExecutor(ExecutorService executor, ErrorHandlingPolicy policy) {
      Validate.notNull(executor);
      Validate.notNull(policy);
      _executor = executor;
      _policy = policy;
   }

   public <T> List<T> invokeTasks(Collection<? extends Callable<T>> tasks) {
      Validate.notNull(tasks);
      final String queryId = QueryMarker.getQueryId();
      List<Future<T>> futures = new ArrayList<>(tasks.size());
      for (final Callable<T> task : tasks) {
         futures.add(_executor.submit(() -> QueryMarker.callWithQueryId(queryId, task)));
      }

      List<T> results = new ArrayList<>(tasks.size());
      try {
         for (Future<T> future : futures) {
            try {
               results.add(future.get());
            } catch (ExecutionException e) {
               if (_policy == ErrorHandlingPolicy.STRICT) {
                  throw toRuntimeException(e.getCause());
               }
               _logger.warn("Task failed and is left out of the results", e.getCause());
            }
         }
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
         throw new RuntimeException("Interrupted while waiting for tasks", e);
      } finally {
         for (Future<T> future : futures) {
            future.cancel(true);
         }
      }
      return results;
   }

   private static RuntimeException toRuntimeException(Throwable cause) {
      if (cause instanceof RuntimeException) {
         return (RuntimeException) cause;
      }
      if (cause instanceof Error) {
         throw (Error) cause;
      }
      return new RuntimeException(cause);
   }
}
