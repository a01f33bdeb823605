/*
 * Wraps another batch provider so that search queries work on top of it. Each query the search
 * model recognises is split into child queries, and the whole flattened batch goes to the wrapped
 * provider in one call. Each run of child results is then folded back into a single result for its
 * original query. The schema the wrapper exposes is the wrapped provider's schema extended with
 * the search model, taken from a shared cache keyed by service type and version. Results are
 * matched to queries by position only, so the query and result walks must expand queries in the
 * same order.
 */
package com.vmware.cis.data.internal.adapters.vmomi.impl;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.adapters.vmomi.BatchDataProvider;
import com.vmware.cis.data.internal.provider.ext.search.SearchModelDescriptor;
import com.vmware.cis.data.internal.provider.schema.QuerySchemaCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * {@link BatchDataProvider} implementation that handles VIM search queries
 * by splitting them into child queries and aggregating the child results.
 */
public final class VimSearchDataProvider implements BatchDataProvider {

   /**
    * Receives every query, whether it passed through unchanged or is a child query.
    */
   private final BatchDataProvider _provider;
   private final QuerySchema _schema;
   private final SearchModelDescriptor _vimSearch;

   public VimSearchDataProvider(
         final BatchDataProvider provider,
         QuerySchemaCache schemaCache,
         String serviceTypeAndVersion) {
      assert provider != null;

      _provider = provider;

      // Create the data model for VIM Search
      String schemaCacheKey = "VimSearchDataProvider:" + serviceTypeAndVersion;
      final QuerySchema baseSchema = _provider.getSchema();
      // Must be assigned before the cache call below, because the callable reads it and may run
      // during that call.
      _vimSearch = VimSearchModel.createVimSearchModel(baseSchema);
      // Wrappers created for the same service type and version share one cache key, so they get
      // the same extended schema.
      _schema = schemaCache.get(schemaCacheKey, new Callable<QuerySchema>() {
         @Override
         public QuerySchema call()
               throws Exception {
            QuerySchema extSchema =
                  _vimSearch.addModel(baseSchema);
            return extSchema;
         }
      });
   }

   @Override
   public ResultSet executeQuery(Query query) {
      // use batched execution
      List<Query> queryBatch = Collections.singletonList(query);
      // One query in gives one result back, so index 0 is the only entry.
      List<ResultSet> resultBatch = executeQueryBatch(queryBatch);
      return resultBatch.get(0);
   }

   @Override
   public List<ResultSet> executeQueryBatch(List<Query> queryBatch) {
      assert queryBatch != null;
      assert !queryBatch.isEmpty();

      // if there is no VIM search inside the queries, there is nothing to do,
      // we can forward the queries straight to the underlying data provider
      if (skip(queryBatch)) {
         // Fast path: nothing needs rewriting or aggregation.
         return _provider.executeQueryBatch(queryBatch);
      }

      // modify the queries
      List<Query> modifiedQueryBatch = modifyQueryBatch(queryBatch);

      // execute modified queries
      List<ResultSet> results = _provider.executeQueryBatch(modifiedQueryBatch);
      // Checked because modifyResultBatch reads results strictly by position.
      assert modifiedQueryBatch.size() == results.size();

      // modify the results to produce the result expected by the client
      return modifyResultBatch(queryBatch, results);
   }

   @Override
   public QuerySchema getSchema() {
      return _schema;
   }

   @Override
   public String toString() {
      return _provider.toString();
   }

   /**
    * Returns true only when no query in the batch is a search query.
    */
   private boolean skip(List<Query> queryBatch) {
      assert queryBatch != null;
      for (Query query : queryBatch) {
         if (_vimSearch.isSearchQuery(query)) {
            return false;
         }
      }
      return true;
   }

   private List<Query> modifyQueryBatch(List<Query> queryBatch) {
      assert queryBatch != null;
      List<Query> modifiedQueryBatch = new ArrayList<Query>();
      for (Query query : queryBatch) {
         if (_vimSearch.isSearchQuery(query)) {
            // For example, the batch [A, S, B], where S splits into S1 and S2, becomes [A, S1, S2,
            // B].
            List<Query> childQueries =
                  _vimSearch.toChildQueries(query);
            modifiedQueryBatch.addAll(childQueries);
         }
         else {
            modifiedQueryBatch.add(query);
         }
      }
      return modifiedQueryBatch;
   }

   private List<ResultSet> modifyResultBatch(
         List<Query> origQueryBatch,
         List<ResultSet> resultBatch) {
      assert origQueryBatch != null;
      assert resultBatch != null;
      List<ResultSet> modifiedResultBatch = new ArrayList<ResultSet>();
      // A single iterator walks the flat result list in step with the expansion done by
      // modifyQueryBatch.
      Iterator<ResultSet> resultIterator = resultBatch.iterator();
      for (Query query : origQueryBatch) {
         if (!_vimSearch.isSearchQuery(query)) {
            ResultSet result = resultIterator.next();
            modifiedResultBatch.add(result);
         }
         else {
            // This must return the same number of children as it did in modifyQueryBatch.
            // Otherwise every later result is taken from the wrong position.
            List<Query> childQueries =
                  _vimSearch.toChildQueries(query);
            List<ResultSet> childResults = new ArrayList<ResultSet>();
            // The loop variable is unused; the loop only counts the children to take that many
            // results.
            for (@SuppressWarnings("unused") Query ignored : childQueries) {
               ResultSet childResult = resultIterator.next();
               childResults.add(childResult);
            }
            // Continuing the example, the results [rA, r1, r2, rB] become [rA, aggregate(r1, r2),
            // rB].
            ResultSet modifiedResult =
                  _vimSearch.toAggregatedResult(childResults, childQueries, query);
            modifiedResultBatch.add(modifiedResult);
         }
      }
      return modifiedResultBatch;
   }
}
