package com.vmware.cis.data.api;

import java.util.concurrent.ExecutorService;

import org.apache.commons.lang.Validate;

import com.vmware.cis.data.internal.provider.CursoredQuerySupport;
import com.vmware.cis.data.internal.provider.QueryDecorator;
import com.vmware.cis.data.provider.DataProvider;

/**
 * Entry point of the query API: runs {@link Query}s against a
 * {@link DataProvider} and tells its {@link QuerySchema}. Cursored queries are
 * turned into key-ordered pages here.
 */
public final class QueryService {

   private final DataProvider _provider;
   /** The executor the layers below share; the service runs queries on the caller's thread. */
   private final ExecutorService _executor;
   private final QueryDecorator _cursorSupport = new CursoredQuerySupport();

   private QueryService(DataProvider provider, ExecutorService executor) {
      _provider = provider;
      _executor = executor;
   }

   public ResultSet executeQuery(Query query) {
      Validate.notNull(query);
      QueryDecorator.Decorated decorated = _cursorSupport.decorate(query);
      if (decorated == null) {
         return _provider.executeQuery(query);
      }
      return decorated.getResultSet(_provider.executeQuery(decorated.getQuery()));
   }

   public QuerySchema getSchema() {
      return _provider.getSchema();
   }

   public static final class Builder {

      private final DataProvider _provider;
      private ExecutorService _executor;

      private Builder(DataProvider provider) {
         Validate.notNull(provider);
         _provider = provider;
      }

      public static Builder forProvider(DataProvider provider) {
         return new Builder(provider);
      }

      public Builder withExecutor(ExecutorService executor) {
         _executor = executor;
         return this;
      }

      public QueryService build() {
         return new QueryService(_provider, _executor);
      }
   }
}
