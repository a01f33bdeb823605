package com.vmware.cis.data.api;

import org.apache.commons.lang.Validate;

import com.vmware.cis.data.internal.util.QueryMarker;

/**
 * A query bound to the {@link QueryService} that runs it and to the id of the
 * operation it serves; the work of {@link #fetch()} is marked with that id
 * ({@link QueryMarker}), so calls to remote services can carry it.
 */
public final class QueryCommand {

   private final QueryService _queryService;
   private final Query _query;
   private final String _queryId;

   /**
    * @param queryId the operation id, null for none.
    */
   public QueryCommand(QueryService queryService, Query query, String queryId) {
      Validate.notNull(queryService);
      Validate.notNull(query);
      _queryService = queryService;
      _query = query;
      _queryId = queryId;
   }

   public Query getQuery() {
      return _query;
   }

   public ResultSet fetch() {
      try {
         return QueryMarker.callWithQueryId(_queryId, () -> _queryService.executeQuery(_query));
      } catch (RuntimeException e) {
         throw e;
      } catch (Exception e) {
         throw new IllegalStateException(e);
      }
   }
}
