/*
 * Wraps a batch data provider so that queries may also select properties computed by back-compat
 * providers. Each query is first stripped of those properties, and the whole batch goes to the
 * wrapped provider once. Then, for each query, the back-compat providers run in parallel on the
 * keys of the native result. Their values are merged with the native ones into rows in the query's
 * original property order. The schema is the wrapped one plus the back-compat properties, marked
 * non-filterable.
 */
package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.QuerySchema.ModelInfo;
import com.vmware.cis.data.api.QuerySchema.PropertyInfo;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.adapters.vmomi.BatchDataProvider;
import com.vmware.cis.data.internal.util.QualifiedProperty;
import com.vmware.cis.data.internal.util.TaskExecutor;
import com.vmware.vim.vmomi.client.Client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/**
 * Adds the properties of the {@link BackCompatPropertyProvider}s to a provider: a query runs
 * without them, and each provider then fetches its properties for the keys of the result.
 */
public final class BackCompatPropertyProviderConnection implements BatchDataProvider {

   private final BatchDataProvider _provider;
   private final BackCompatPropertyProviderRepository<BackCompatPropertyProvider> _repository;
   private final Client _vlsiClient;
   private final TaskExecutor _executor;

   public BackCompatPropertyProviderConnection(BatchDataProvider provider,
         BackCompatPropertyProviderRepository<BackCompatPropertyProvider> repository,
         Client vlsiClient, ExecutorService executor) {
      assert provider != null;
      assert repository != null;
      assert executor != null;
      _provider = provider;
      _repository = repository;
      _vlsiClient = vlsiClient;
      _executor = new TaskExecutor(executor, TaskExecutor.ErrorHandlingPolicy.STRICT);
   }

   @Override
   public ResultSet executeQuery(Query query) {
      return executeQueryBatch(java.util.Collections.singletonList(query)).get(0);
   }

   @Override
   public List<ResultSet> executeQueryBatch(List<Query> queryBatch) {
      List<Query> nativeQueries = new ArrayList<>(queryBatch.size());
      for (Query query : queryBatch) {
         List<String> nativeProperties = new ArrayList<>();
         for (String property : query.getProperties()) {
            if (_repository.getProviderForProperty(property) == null) {
               nativeProperties.add(property);
            }
         }
         // A query with no back-compat properties is passed on unchanged rather than copied.
         nativeQueries.add(nativeProperties.size() == query.getProperties().size() ? query
               : Query.Builder.copyAndSelect(query, nativeProperties).build());
      }
      // Results are matched to queries by position, so the wrapped provider must return one result
      // per query, in batch order.
      List<ResultSet> nativeResults = _provider.executeQueryBatch(nativeQueries);
      List<ResultSet> results = new ArrayList<>(queryBatch.size());
      for (int i = 0; i < queryBatch.size(); i++) {
         results.add(addBackCompatProperties(queryBatch.get(i), nativeResults.get(i)));
      }
      return results;
   }

   private ResultSet addBackCompatProperties(Query query, ResultSet nativeResult) {
      // When nothing was stripped, the native result already holds every selected property.
      if (nativeResult.getProperties().size() == query.getProperties().size()) {
         return nativeResult;
      }
      // Keys are collected in item order; fetched values are later read back by the same index k.
      final List<Object> keys = new ArrayList<>(nativeResult.getItems().size());
      for (ResourceItem item : nativeResult.getItems()) {
         keys.add(item.getKey());
      }

      // The properties of each provider are fetched together, the providers in parallel.
      Map<BackCompatPropertyProvider, List<String>> propertiesByProvider = new LinkedHashMap<>();
      for (String property : query.getProperties()) {
         BackCompatPropertyProvider provider = _repository.getProviderForProperty(property);
         if (provider != null) {
            propertiesByProvider.computeIfAbsent(provider, p -> new ArrayList<>()).add(property);
         }
      }
      // Filled from several tasks at once, hence the synchronized block below. With no keys, no
      // provider is called and the row loop adds nothing.
      Map<String, List<Object>> valuesByProperty = new LinkedHashMap<>();
      if (!keys.isEmpty()) {
         List<Callable<Void>> tasks = new ArrayList<>();
         for (final Map.Entry<BackCompatPropertyProvider, List<String>> entry
               : propertiesByProvider.entrySet()) {
            tasks.add(() -> {
               List<Collection<?>> values = entry.getKey().fetchPropertyValues(entry.getValue(),
                     keys, _provider, _vlsiClient);
               synchronized (valuesByProperty) {
                  for (int i = 0; i < entry.getValue().size(); i++) {
                     // Each provider returns one collection per requested property, in request
                     // order and aligned with the keys. It is copied into a list so that values
                     // can be read by position.
                     valuesByProperty.put(entry.getValue().get(i), new ArrayList<>(values.get(i)));
                  }
               }
               return null;
            });
         }
         _executor.invokeTasks(tasks);
      }

      ResultSet.Builder builder = ResultSet.Builder.properties(query.getProperties());
      Iterator<ResourceItem> items = nativeResult.getItems().iterator();
      for (int k = 0; items.hasNext(); k++) {
         ResourceItem item = items.next();
         List<Object> values = new ArrayList<>(query.getProperties().size());
         for (String property : query.getProperties()) {
            List<Object> fetched = valuesByProperty.get(property);
            // Example: for a query selecting Datastore/name and Datastore/usedSpace, the native
            // query asks only for the name. Row k takes the name from the native item and
            // usedSpace from index k of the fetched list.
            values.add(fetched != null ? fetched.get(k) : item.get(property));
         }
         builder.item(item.getKey(), values);
      }
      // The total count comes from the native result, since the back-compat properties add no
      // rows.
      return builder.totalCount(nativeResult.getTotalCount()).build();
   }

   @Override
   public QuerySchema getSchema() {
      // Starts from a copy of the wrapped schema's models, so the wrapped map is not changed.
      Map<String, ModelInfo> models = new LinkedHashMap<>(_provider.getSchema().getModels());
      for (String property : _repository.getProperties()) {
         QualifiedProperty qualified = QualifiedProperty.forQualifiedName(property);
         ModelInfo model = models.get(qualified.getResourceModel());
         // A back-compat property whose resource model the wrapped schema lacks is left out.
         if (model == null) {
            continue;
         }
         Map<String, PropertyInfo> properties = new LinkedHashMap<>(model.getProperties());
         // putIfAbsent keeps a property the wrapped schema already describes instead of marking it
         // non-filterable.
         properties.putIfAbsent(qualified.getSimpleProperty(),
               PropertyInfo.forNonFilterableProperty());
         models.put(qualified.getResourceModel(), new ModelInfo(properties));
      }
      return QuerySchema.forModels(models);
   }

   @Override
   public String toString() {
      return _provider.toString();
   }
}
