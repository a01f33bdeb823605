package com.vmware.cis.data.internal.util;

import java.util.concurrent.Callable;

/**
 * Marks the work done for one query with the query (operation) id, so that
 * calls to remote services can carry it. The mark is per thread.
 */
public final class QueryMarker {

   private static final ThreadLocal<String> _queryId = new ThreadLocal<>();

   private QueryMarker() {
   }

   /**
    * @return the id of the query the current thread works for, null if none.
    */
   public static String getQueryId() {
      return _queryId.get();
   }

   /**
    * Runs the task with the current thread marked with the query id, then
    * restores the previous mark.
    */
   public static <T> T callWithQueryId(String queryId, Callable<T> task) throws Exception {
      String previous = _queryId.get();
      _queryId.set(queryId);
      try {
         return task.call();
      } finally {
         _queryId.set(previous);
      }
   }
}
