package com.vmware.cis.data.internal.adapters.vmomi.impl;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.adapters.vmomi.BatchDataProvider;
import com.vmware.cis.data.internal.provider.ext.search.SearchModelDescriptor;
import com.vmware.cis.data.internal.provider.schema.QuerySchemaCache;
import com.vmware.cis.data.provider.DataProvider;

import java.util.Collection;
import java.util.concurrent.Callable;

/**
 * Data provider that is a decorator on top of a given BatchDataProvider. If the query being
 * executed is of search type, then it is decomposed into smaller queries, which are executed
 * as a batch, and the results are re-assembled at the end. For any other type of query, it
 * directly invokes the inner provider's executeQuery() method.
 */
public final class VimSearchDataProvider implements DataProvider {

   private final BatchDataProvider _provider;
   private final QuerySchemaCache _schemaCache;
   private final String _schemaCacheKey;
   private final SearchModelDescriptor _vimSearch = VimSearchModel.createVimSearchModel();
   private final Callable<QuerySchema> _schemaGet;

   /**
    * Creates a new instance of VimSearchDataProvider.
    *
    * @param provider
    *           the inner provider
    * @param schemaCache
    *           the schema cache to use
    * @param serviceTypeAndVersion
    *           the corresponding service type and version of this endpoint
    */
   public VimSearchDataProvider(
         BatchDataProvider provider, QuerySchemaCache schemaCache,
         String serviceTypeAndVersion) {
      // Checked only when assertions are enabled. schemaCache is not checked here, so getSchema
      // relies on it being non-null.
      assert provider != null;
      _provider = provider;
      _schemaCache = schemaCache;
      // The class-name prefix keeps this extended schema apart from other cache entries that use
      // the same service type and version.
      _schemaCacheKey = "VimSearchDataProvider:" + serviceTypeAndVersion;
      // Handed to the cache on every lookup. When invoked, it fetches the inner schema and adds
      // the search model to it.
      _schemaGet =
            new Callable<QuerySchema>() {
               @Override
               public QuerySchema call() throws Exception {
                  QuerySchema baseSchema = _provider.getSchema();
                  QuerySchema extSchema = _vimSearch.addModel(baseSchema);
                  return extSchema;
               }
            };
   }

   @Override
   public ResultSet executeQuery(Query query) {
      if (_vimSearch.isSearchQuery(query)) {
         Collection<Query> childQueries = _vimSearch.toChildQueries(query);
         // Batch results need not follow the order of childQueries, so both collections and the
         // original query are passed on for re-assembly.
         Collection<ResultSet> childResults =
               _provider.executeQueryBatch(childQueries);
         return _vimSearch.toAggregatedResult(
               childResults, childQueries, query);
      } else {
         return _provider.executeQuery(query);
      }
   }

   @Override
   public QuerySchema getSchema() {
      return _schemaCache.get(_schemaCacheKey, _schemaGet);
   }

   @Override
   public String toString() {
      return _provider.toString();
   }
}
