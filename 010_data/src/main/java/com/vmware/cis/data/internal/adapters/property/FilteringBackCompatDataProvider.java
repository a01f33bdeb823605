/*
 * Wraps a BatchDataProvider so that filters may use properties it cannot filter on, as long as a
 * registered BackCompatFilteringProvider can translate them. executeQueryBatch passes batches with
 * no such predicate straight through. Otherwise each filter is split, its foreign predicates are
 * grouped by provider, translated in tasks on the TaskExecutor and narrowed to the query's single
 * resource model, and a new filter is built. Queries that can match nothing get an empty result
 * locally; the others go to the wrapped provider as one batch, and leftMerge restores the input
 * order. getSchema adds the filtering providers' properties to the wrapped schema.
 */
package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.adapters.vmomi.BatchDataProvider;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.internal.provider.util.SchemaUtil;
import com.vmware.cis.data.internal.util.QueryCopy;
import com.vmware.cis.data.internal.util.TaskExecutor;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapts queries with filters on back-compatibility properties, see
 * {@link BackCompatFilteringProvider} interface for more information.
 * <p>
 * It first retrieves predicates from queries and separates predicates on back-compatibility
 * properties. Then translates those properties into equivalent predicates on base properties (see
 * {@link BackCompatFilteringProvider#toBackCompatPredicates}).
 * <p>
 * This class is thread safe!
 *
 */
public final class FilteringBackCompatDataProvider implements BatchDataProvider {

   private static final Logger _logger = LoggerFactory.getLogger(FilteringBackCompatDataProvider.class);

   private final BatchDataProvider _provider;
   /**
    * Snapshot of the wrapped schema taken at construction and used by isFromFilteringProvider,
    * whereas getSchema asks the wrapped provider again on each call.
    */
   private final QuerySchema _schema;
   private final TaskExecutor _taskExecutor;
   /**
    * Either of these may be null; they are only passed on to the translating providers inside a
    * BackCompatProvidersContext, and CustomFieldsFilteringProvider throws when the custom fields
    * one is absent.
    */
   private final DataProvider _tagAssociationDataProvider;
   private final DataProvider _customFieldsDataProvider;
   private final BackCompatPropertyProviderRepository<BackCompatFilteringProvider> _filteringProviderRepository;

   public FilteringBackCompatDataProvider(BatchDataProvider provider,
                                          DataProvider tagAssociationDataProvider,
                                          DataProvider customFieldsDataProvider,
                                          BackCompatPropertyProviderRepository<BackCompatFilteringProvider> filteringProviderRepository,
                                          ExecutorService executor) {
      assert provider != null;
      assert filteringProviderRepository != null;
      assert executor != null;

      _provider = provider;
      _schema = provider.getSchema();
      _tagAssociationDataProvider = tagAssociationDataProvider;
      _customFieldsDataProvider = customFieldsDataProvider;
      _filteringProviderRepository = filteringProviderRepository;
      // Runs the per-provider translation tasks built in translatePredicates.
      _taskExecutor = new TaskExecutor(executor, TaskExecutor.ErrorHandlingPolicy.STRICT);
   }

   @Override
   public ResultSet executeQuery(Query query) {
      List<ResultSet> resultSets = executeQueryBatch(Arrays.asList(query));
      // The batch answer holds one result per query, so its first element is the answer for this
      // query.
      return resultSets.iterator().next();
   }

   @Override
   public List<ResultSet> executeQueryBatch(List<Query> queryBatch) {
      if (!needsFilteringBackCompat(queryBatch)) {
         // When no query needs translation, the batch goes through with no copying and no
         // translation.
         return _provider.executeQueryBatch(queryBatch);
      }

      // The context is built anew for each batch from the wrapped provider and the two optional
      // providers.
      BackCompatProvidersContext dataProviders = new BackCompatProvidersContext(_provider,
                                                                                _tagAssociationDataProvider,
                                                                                _customFieldsDataProvider);

      List<ResultSet> results = new ArrayList<>();
      // adaptQuery appends exactly one entry to results for each input query: a precomputed
      // ResultSet, or null for a query placed in adaptedBatch. The nulls therefore match
      // adaptedBatch in count and order.
      List<Query> adaptedBatch = new ArrayList<>(queryBatch.size());

      for (Query query : queryBatch) {
         Query adaptedQuery = adaptQuery(query, dataProviders, results);

         if (adaptedQuery == null) {  // Skip query, because result is already calculated.
            continue;
         }

         adaptedBatch.add(adaptedQuery);
      }

      if (adaptedBatch.isEmpty()) {
         // Every query was answered locally with an empty result, so the wrapped provider is not
         // called at all.
         return results;
      }

      List<ResultSet> resultSets = _provider.executeQueryBatch(adaptedBatch);

      // This relies on the wrapped provider answering in batch order; e.g. results [empty, null,
      // null] and resultSets [r1, r2] merge into [empty, r1, r2].
      return leftMerge(results, resultSets);
   }

   @Override
   public QuerySchema getSchema() {
      QuerySchema filteringProvidersSchema = getFilteringProvidersSchema();
      QuerySchema baseSchema = _provider.getSchema();

      return SchemaUtil.merge(filteringProvidersSchema, baseSchema);
   }

   @Override
   public String toString() {
      return _provider.toString();
   }

   private Query adaptQuery(Query query,
                            BackCompatProvidersContext dataProviders,
                            List<ResultSet> results) {
      assert query != null;
      assert dataProviders != null;
      assert results != null;

      if (!needsFilteringBackCompat(query)) {
         // A query needing no translation is sent unchanged, and its null slot is filled after the
         // batch runs.
         results.add(null);
         return query;
      }

      Filter adaptedFilter = adaptFilter(query.getFilter(), query.getResourceModels(), dataProviders);

      // Identity check against the shared sentinel returned by toExecutableFilter.
      if (BackCompatFilteringProvider.FILTER_MATCH_NONE == adaptedFilter) {
         _logger.debug("The back-compat concluded there are no results. "
                               + "Skip executing query and return empty result:\n{}",
                       query);
         results.add(ResultSetUtil.emptyResult(query));
         return null;
      }

      results.add(null);

      // adaptedFilter may be null when toExecutableFilter found no restriction, e.g. an AND over
      // predicates that all became match-all.
      return QueryCopy.copy(query).where(adaptedFilter).build();
   }

   /**
    * Fills every null entry of the leftResults with the next entry of the rightResults.
    *
    */
   private static List<ResultSet> leftMerge(List<ResultSet> leftResults,
                                            List<ResultSet> rightResults) {
      assert leftResults != null;
      assert rightResults != null;
      // The left list holds one null per executed query plus the precomputed results, so it is at
      // least as long as the right list.
      assert leftResults.size() >= rightResults.size();

      List<ResultSet> results = new ArrayList<>();
      Iterator<ResultSet> rightResultsIterator = rightResults.iterator();

      for (ResultSet resultSet : leftResults) {
         if (resultSet == null) {
            // Each null consumes the next right result, which keeps positions aligned with the
            // input batch.
            results.add(rightResultsIterator.next());
         } else {
            results.add(resultSet);
         }
      }

      return results;
   }

   private Filter adaptFilter(Filter filter,
                              Collection<String> resourceModels,
                              BackCompatProvidersContext dataProviders) {
      assert filter != null;
      assert resourceModels != null;
      // Exactly one model is required because filterKeys narrows the translated keys to that
      // model's type.
      assert resourceModels.size() == 1;

      LogicalOperator logicalOperator = filter.getOperator();
      String resourceModel = resourceModels.iterator().next();

      List<PropertyPredicate> executablePredicates = new ArrayList<>();
      Collection<PropertyPredicate> predicatesToTranslate = new ArrayList<>();

      for (PropertyPredicate predicate : filter.getCriteria()) {
         // Predicates the wrapped provider can run stay untouched; the rest go to the providers
         // for translation.
         if (isFromFilteringProvider(predicate.getProperty())) {
            predicatesToTranslate.add(predicate);
         } else {
            executablePredicates.add(predicate);
         }
      }

      Collection<PropertyPredicate> translatedPredicates = translatePredicates(predicatesToTranslate,
                                                                               logicalOperator,
                                                                               dataProviders,
                                                                               resourceModel);

      // Translated predicates follow the untouched ones under the original logical operator, so
      // the original order of the criteria is not kept.
      executablePredicates.addAll(translatedPredicates);

      return toExecutableFilter(executablePredicates, logicalOperator);
   }

   /**
    * Converts predicates and logical operator into executable {@link Filter}.
    * <p>
    * Returns FILTER_MATCH_NONE if a match-none predicate is present and the operator is AND or it
    * is the only predicate. Returns null if a match-all predicate is present and the operator is
    * OR or it is the only predicate. Otherwise returns a filter without the match-all and
    * match-none predicates, or null if no predicates remain (FILTER_MATCH_NONE if all were match-none).
    */
   public static Filter toExecutableFilter(List<PropertyPredicate> predicates,
                                           LogicalOperator logicalOperator) {
      assert predicates != null;
      assert logicalOperator != null;

      // E.g. AND over [p1, match-none] can match nothing, while OR over the same list still needs
      // p1; a lone match-none matches nothing under either operator.
      if (predicates.contains(BackCompatFilteringProvider.PREDICATE_MATCH_NONE) && (logicalOperator == LogicalOperator.AND || predicates.size() == 1)) {
         return BackCompatFilteringProvider.FILTER_MATCH_NONE;
      }

      // E.g. OR over [p1, match-all] matches everything, so no filter is needed; under AND the
      // match-all is simply dropped below.
      if (predicates.contains(
              BackCompatFilteringProvider.PREDICATE_MATCH_ALL) && (logicalOperator == LogicalOperator.OR || predicates.size() == 1)) {
         return null;
      }

      // Remove match all and match none predicates for which no processing is needed
      List<PropertyPredicate> executablePredicates = new ArrayList<>();
      for (PropertyPredicate predicate : predicates) {
         // Removal compares by identity with the two sentinel instances.
         if (predicate != BackCompatFilteringProvider.PREDICATE_MATCH_ALL && predicate != BackCompatFilteringProvider.PREDICATE_MATCH_NONE) {
            executablePredicates.add(predicate);
         }
      }

      // Query does not have any predicates using base provider properties
      if (executablePredicates.isEmpty()) {
         // A null filter means no restriction, e.g. AND over predicates that were all match-all.
         // Reaching here with match-none means OR over predicates that were all match-none.
         return predicates.contains(BackCompatFilteringProvider.PREDICATE_MATCH_NONE)
                 ? BackCompatFilteringProvider.FILTER_MATCH_NONE : null;
      }

      return new Filter(executablePredicates, logicalOperator);
   }

   private static PropertyPredicate filterKeys(PropertyPredicate predicate, String resourceModel) {
      assert predicate != null;
      assert resourceModel != null;

      // Sentinels produced by a translating provider pass through unchanged so that
      // toExecutableFilter can resolve them.
      if (predicate == BackCompatFilteringProvider.PREDICATE_MATCH_ALL || predicate == BackCompatFilteringProvider.PREDICATE_MATCH_NONE) {
         return predicate;
      }

      // Translated predicates are expected to carry a key collection, as the IN and NOT IN
      // predicates of CustomFieldsFilteringProvider do.
      assert predicate.getComparableValue()instanceof Collection;

      @SuppressWarnings("unchecked")
      Collection<?> comparableValue = (Collection<Object>) predicate.getComparableValue();

      Collection<Object> filteredKeys = filterKeys(comparableValue, resourceModel);

      // When no key of this model remains, IN matches nothing, while any other operator, such as
      // NOT_IN, excludes nothing and so matches all.
      if (filteredKeys.isEmpty()) {
         if (predicate.getOperator().equals(PropertyPredicate.ComparisonOperator.IN)) {
            return BackCompatFilteringProvider.PREDICATE_MATCH_NONE;
         } else {
            return BackCompatFilteringProvider.PREDICATE_MATCH_ALL;
         }
      }

      // A single remaining key becomes EQUAL or NOT_EQUAL; e.g. IN [vm-1 of type VirtualMachine,
      // host-2 of type HostSystem] for model VirtualMachine gives @modelKey EQUAL vm-1.
      if (filteredKeys.size() == 1 && (predicate.getOperator().equals(PropertyPredicate.ComparisonOperator.IN) || predicate.getOperator()
                                                                                                                          .equals(
                                                                                                                                  PropertyPredicate.ComparisonOperator.NOT_IN))) {
         return new PropertyPredicate("@modelKey",
                                      predicate.getOperator()
                                               .equals(PropertyPredicate.ComparisonOperator.IN)
                                              ? PropertyPredicate.ComparisonOperator.EQUAL
                                              : PropertyPredicate.ComparisonOperator.NOT_EQUAL,
                                      filteredKeys.iterator().next());
      }

      // Otherwise the operator is kept, and only the narrowed key list changes.
      return new PropertyPredicate("@modelKey", predicate.getOperator(), filteredKeys);
   }

   /**
    * Removes MORs of different type.
    *
    */
   private static Collection<Object> filterKeys(Collection<?> keys, String resourceModel) {
      assert keys != null;

      Collection<Object> filteredKeys = new ArrayList<>();

      for (Object key : keys) {
         // Keys that are not managed object references are dropped as well.
         if (!(key instanceof ManagedObjectReference)) {
            continue;
         }

         ManagedObjectReference mor = (ManagedObjectReference) key;
         // The reference type must equal the model name exactly, case included.
         if (mor.getType().equals(resourceModel)) {
            filteredKeys.add(key);
         }
      }

      return filteredKeys;
   }

   private QuerySchema getFilteringProvidersSchema() {
      // A LinkedHashMap keeps the repository's property order in the resulting schema.
      Map<String, QuerySchema.PropertyInfo> infosByProperty = new LinkedHashMap<>();

      for (String property : _filteringProviderRepository.getProperties()) {
         // Each property takes the PropertyInfo of the provider registered for it.
         infosByProperty.put(property,
                             _filteringProviderRepository.getProviderForProperty(property)
                                                         .getPropertyInfo());
      }

      return QuerySchema.forProperties(infosByProperty);
   }

   private boolean needsFilteringBackCompat(Collection<Query> queryBatch) {
      assert queryBatch != null;

      for (Query query : queryBatch) {
         // One query that needs translation is enough to send the whole batch down the translating
         // path, where untouched queries still pass through unchanged.
         if (needsFilteringBackCompat(query)) {
            return true;
         }
      }
      return false;
   }

   private boolean needsFilteringBackCompat(Query query) {
      assert query != null;

      Filter filter = query.getFilter();
      // A query without a filter has nothing to translate.
      if (filter == null) {
         return false;
      }

      List<PropertyPredicate> predicates = filter.getCriteria();
      for (PropertyPredicate predicate : predicates) {
         if (isFromFilteringProvider(predicate.getProperty())) {
            return true;
         }
      }

      return false;
   }

   private boolean isFromFilteringProvider(String property) {
      assert property != null;

      QuerySchema.PropertyInfo propertyInfo = SchemaUtil.getPropertyInfoForQualifiedName(_schema, property);
      // A property is translated only if a provider is registered for it and the wrapped schema
      // either does not know it or marks it not filterable. When the wrapped provider can filter
      // the property natively, the predicate stays with the wrapped provider.
      return _filteringProviderRepository.getProperties().contains(property) && (propertyInfo == null || !propertyInfo.getFilterable());
   }

   private Collection<PropertyPredicate> translatePredicates(Collection<PropertyPredicate> predicates,
                                                             final LogicalOperator logicalOperator,
                                                             final BackCompatProvidersContext dataProviders,
                                                             String resourceModel) {
      assert predicates != null;
      assert logicalOperator != null;
      assert dataProviders != null;

      final Map<BackCompatFilteringProvider, List<PropertyPredicate>> predicatesByProvider = new HashMap<>();
      // Grouping means each provider is called once per query with all of its predicates, rather
      // than once per predicate.
      for (PropertyPredicate predicate : predicates) {
         BackCompatFilteringProvider provider = _filteringProviderRepository.getProviderForProperty(predicate.getProperty());
         List<PropertyPredicate> providerPredicates = predicatesByProvider.get(provider);
         if (providerPredicates == null) {
            providerPredicates = new ArrayList<>();
            predicatesByProvider.put(provider, providerPredicates);
         }
         providerPredicates.add(predicate);
      }

      List<Callable<Collection<PropertyPredicate>>> tasks = new ArrayList<>(predicatesByProvider.size());
      // There is one task per provider; each task reads the shared map, which is no longer
      // modified once the tasks are built.
      for (final BackCompatFilteringProvider provider : predicatesByProvider.keySet()) {
         tasks.add(new Callable<Collection<PropertyPredicate>>() {
            @Override
            public Collection<PropertyPredicate> call() throws Exception {
               return provider.toBackCompatPredicates(predicatesByProvider.get(provider), dataProviders);
            }
         });
      }

      Collection<Collection<PropertyPredicate>> translatedPredicates = _taskExecutor.invokeTasks(tasks);

      return flattenAndFilterPredicates(translatedPredicates, resourceModel);
   }

   // Flatten translated predicate array and also remove keys of models that are different
   // from the resource model, e.g. for (model1/prop1 == foo or model2/prop2 == bar)
   private static Collection<PropertyPredicate> flattenAndFilterPredicates(Collection<Collection<PropertyPredicate>> predicatesCollection,
                                                                           String resourceModel) {
      assert predicatesCollection != null;
      assert resourceModel != null;

      List<PropertyPredicate> filteredPredicates = new ArrayList<>();
      for (Collection<PropertyPredicate> predicates : predicatesCollection) {
         for (PropertyPredicate predicate : predicates) {
            // Each translated predicate is narrowed to keys of resourceModel and may collapse to a
            // match-none or match-all sentinel.
            PropertyPredicate filteredPredicate = filterKeys(predicate, resourceModel);
            filteredPredicates.add(filteredPredicate);
         }
      }

      return filteredPredicates;
   }
}
