/*
 * Detects whether a query names an aggregated model that the provider below lacks. If it does not,
 * the query is passed through unchanged. If it does, one child query is built for each child model
 * in the provider's schema, these run through the wrapped executor, and ChildModelQueries merges
 * them. getSchema adds the aggregated models to the provider's schema and interns the result in
 * the cache.
 */
package com.vmware.cis.data.internal.provider.ext.aggregated;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.provider.QueryExecutor;
import com.vmware.cis.data.internal.provider.merge.ChildModelQueries;
import com.vmware.cis.data.internal.provider.schema.QuerySchemaCache;
import com.vmware.cis.data.provider.DataProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang.Validate;

/**
 * Answers queries on aggregated models that the provider below does not
 * know itself: the query runs once per child model the provider knows (in
 * parallel), with "Aggregated/x" read as "Child/x", and the results are
 * merged: united, sorted, counted and paged here.
 */
public final class AggregatedModelProviderConnection implements DataProvider {

   private final DataProvider _provider;
   private final AggregatedModelLookup _lookup;
   private final QueryExecutor _executor;
   private final QuerySchemaCache _schemaCache;

   public AggregatedModelProviderConnection(DataProvider provider,
         AggregatedModelLookup lookup, ExecutorService executor, QuerySchemaCache schemaCache) {
      Validate.notNull(provider);
      Validate.notNull(lookup);
      Validate.notNull(schemaCache);
      _provider = provider;
      _lookup = lookup;
      _executor = new QueryExecutor(executor);
      _schemaCache = schemaCache;
   }

   @Override
   public QuerySchema getSchema() {
      return _schemaCache.intern(
            AggregatedModelSchema.addAggregatedModels(_provider.getSchema(), _lookup));
   }

   @Override
   public ResultSet executeQuery(Query query) {
      QuerySchema baseSchema = _provider.getSchema();
      String aggregated = null;
      // A model counts as aggregated only if the lookup has children for it and the provider's
      // schema lacks it, so a natively served aggregated model is never expanded. If several
      // models qualify, the last one is kept.
      for (String model : query.getResourceModels()) {
         if (!_lookup.getChildrenOfAggregatedModel(model).isEmpty()
               && !baseSchema.getModels().containsKey(model)) {
            aggregated = model;
         }
      }
      if (aggregated == null) {
         return _provider.executeQuery(query);
      }
      // Runs after detection, so a multi-model query is rejected only when one of its models is
      // aggregated.
      if (query.getResourceModels().size() > 1) {
         throw new UnsupportedOperationException(
               "An aggregated model must be the only model of a query: " + aggregated);
      }
      List<String> children = new ArrayList<>();
      for (String child : _lookup.getChildrenOfAggregatedModel(aggregated)) {
         // Children unknown to the provider are skipped. For AnyNetwork over a schema with only
         // Network, a single child query is sent.
         if (baseSchema.getModels().containsKey(child)) {
            children.add(child);
         }
      }
      List<DataProvider> providers = new ArrayList<>();
      List<Query> queries = new ArrayList<>();
      for (String child : children) {
         providers.add(_provider);
         queries.add(ChildModelQueries.toChildQuery(query, aggregated, child));
      }
      // If no child is known, nothing is executed and the merge gets an empty list.
      List<ResultSet> results = queries.isEmpty() ? Collections.<ResultSet>emptyList()
            : _executor.executeQueries(providers, queries);
      return ChildModelQueries.mergeChildResults(query, results);
   }
}
