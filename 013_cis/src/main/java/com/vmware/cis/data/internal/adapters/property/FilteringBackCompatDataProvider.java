package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.adapters.vmomi.BatchDataProvider;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.internal.provider.util.SchemaUtil;
import com.vmware.cis.data.internal.util.QueryCopy;
import com.vmware.cis.data.internal.util.SetsUtil;
import com.vmware.cis.data.internal.util.TaskExecutor;
import com.vmware.cis.data.provider.DataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/**
 * Adds ability to a backed data provider to filter the resources by a resource property different
 * than the properties that are explicitly modeled in the server's data model (e.g. filtering
 * VMs by custom fields the administrator has assigned to them)
 *
 * <p>
 * The properties that this data provider filter by are defined by the
 * {@code filteringProviderRepository} passed to the constructor of the instances of this class.
 * </p>
 *
 * @see BackCompatFilteringProvider
 */
public final class FilteringBackCompatDataProvider implements BatchDataProvider {
   private final BatchDataProvider _provider;
   private final QuerySchema _schema;
   private final TaskExecutor _taskExecutor;

   private final DataProvider _tagAssociationDataProvider;
   private final DataProvider _customFieldsDataProvider;
   private final BackCompatPropertyProviderRepository<BackCompatFilteringProvider>
   _filteringProviderRepository;

   /**
    * Constructs a FilteringBackCompatDataProvider that filters by a number of back-compat
    * properties on the resources returned by the {@code provider}.
    *
    * @param provider
    *           data provider to get the resources from
    * @param tagAssociationDataProvider
    *           data provider execute for fetching the tag associations
    * @param customFieldsDataProvider
    *           data provider execute for fetching the custom field associations
    * @param filteringProviderRepository
    *           provides how to filter by the properties this provider enables filtering for
    * @param executor
    *           used to parallelize the invocation of different filtering providers
    */
   public FilteringBackCompatDataProvider(BatchDataProvider provider,
         DataProvider tagAssociationDataProvider,
         DataProvider customFieldsDataProvider,
         BackCompatPropertyProviderRepository<BackCompatFilteringProvider> filteringProviderRepository,
         ExecutorService executor) {
      assert provider != null;
      assert filteringProviderRepository != null;
      assert executor != null;

      _provider = provider;
      // The schema is captured once here. isFromFilteringProvider uses this snapshot, while
      // getSchema asks the decorated provider again on every call.
      _schema = _provider.getSchema();
      _tagAssociationDataProvider = tagAssociationDataProvider;
      _customFieldsDataProvider = customFieldsDataProvider;
      _filteringProviderRepository = filteringProviderRepository;
      _taskExecutor = new TaskExecutor(executor, TaskExecutor.ErrorHandlingPolicy.STRICT);
   }

   @Override
   public ResultSet executeQuery(Query query) {
      // A query with no locally handled predicate goes to the decorated provider unchanged,
      // including its limit and offset.
      if (!needsFilteringBackCompat(query)) {
         // return as is, taking into account that this decorator can be included in a decorator
         // chain
         return _provider.executeQuery(query);
      }

      // Bundles the principal provider with the association providers used by the filtering
      // providers. The constructor does not require the tag or custom fields provider to be
      // non-null.
      BackCompatProvidersContext dataProviders =
            new BackCompatProvidersContext(
                  _provider,
                  _tagAssociationDataProvider,
                  _customFieldsDataProvider);

      // format query - remove properties that are not present in data model schema and store them
      // by operator
      Collection<PropertyPredicate> remainingPredicatesWithPositiveOperators =
            new ArrayList<PropertyPredicate>();
      Collection<PropertyPredicate> remainingPredicatesWithNegativeOperators =
            new ArrayList<PropertyPredicate>();
      // createRawQuery fills both lists as out parameters. It must run before
      // applyFilteringBackCompat reads them.
      Query rawQuery = createRawQuery(query,
            remainingPredicatesWithPositiveOperators,
            remainingPredicatesWithNegativeOperators);

      // Execute the raw query at the principal provider
      ResultSet result = _provider.executeQuery(rawQuery);
      // Remove items that do not match some back-compatibility predicate
      if (result.getItems().isEmpty()) {
         // When the source returns no items, nothing can match, so the filtering providers are
         // never invoked.
         return ResultSetUtil.emptyResult(rawQuery);
      }
      result = applyFilteringBackCompat(query, result, remainingPredicatesWithPositiveOperators,
            remainingPredicatesWithNegativeOperators, dataProviders);
      return result;
   }

   /**
    * Returns the entries from {@code resultSet} which keys are included in the keys from
    * {@code keysToInclude}.
    */
   private static ResultSet join(ResultSet resultSet, Collection<Object> keysToInclude) {
      assert resultSet != null;
      assert keysToInclude != null;

      // Items keep the order of the source result; keysToInclude is used only for the membership
      // test.
      ResultSet.Builder builder = ResultSet.Builder.properties(resultSet.getProperties());

      int cnt = 0;
      List<ResourceItem> items = resultSet.getItems();
      for (ResourceItem item : items) {
         if (keysToInclude.contains(item.getKey())) {
            cnt++;
            builder.item(item.getKey(), item.getPropertyValues());
         }
      }
      // A total count is reported only when the source reported one. It then becomes the number of
      // kept items, e.g. 10 fetched items with 4 matching keys give a total count of 4.
      if (resultSet.getTotalCount() != null) {
         builder.totalCount(cnt);
      }
      return builder.build();
   }

   @Override
   public QuerySchema getSchema() {
      QuerySchema filteringProvidersSchema = getFilteringProvidersSchema();
      // Get schema by principal provider
      QuerySchema baseSchema = _provider.getSchema();
      // Advertises the locally filtered properties alongside the properties of the principal
      // provider.
      return SchemaUtil.merge(filteringProvidersSchema, baseSchema);
   }

   @Override
   public Collection<ResultSet> executeQueryBatch(Collection<Query> queryBatch) {
      // If no query in the batch has a locally handled predicate, the whole batch passes through.
      // Otherwise every query goes through createRawQueries.
      if (!needsFilteringBackCompat(queryBatch)) {
         // return as is, taking into account that this decorator can be included in a decorator
         // chain
         return _provider.executeQueryBatch(queryBatch);
      }

      // create raw query to be executed by the principal vmomi provider
      Collection<Collection<PropertyPredicate>> remainingPredicatesWithPositiveOperators =
            new ArrayList<Collection<PropertyPredicate>>();
      Collection<Collection<PropertyPredicate>> remainingPredicatesWithNegativeOperators =
            new ArrayList<Collection<PropertyPredicate>>();
      // The three collections are kept in step: position i in each belongs to query i of the
      // batch.
      Collection<Query> rawQueries = createRawQueries(queryBatch,
            remainingPredicatesWithPositiveOperators,
            remainingPredicatesWithNegativeOperators);

      // Execute the raw queries at the principal provider
      Collection<ResultSet> resultSets = _provider.executeQueryBatch(rawQueries);

      // Remove items that do not match some back-compatibility predicate
      resultSets = applyFilteringBackCompat(queryBatch,
            resultSets,
            remainingPredicatesWithPositiveOperators,
            remainingPredicatesWithNegativeOperators);
      return resultSets;
   }

   @Override
   public String toString() {
      return _provider.toString();
   }

   private QuerySchema getFilteringProvidersSchema() {
      Map<String, QuerySchema.PropertyInfo> infosByProperty =
            new LinkedHashMap<String, QuerySchema.PropertyInfo>();
      // Maps each repository property to the PropertyInfo of its provider. LinkedHashMap keeps the
      // order of the repository's properties.
      for (String property : _filteringProviderRepository.getProperties()) {
         infosByProperty.put(property,
               _filteringProviderRepository.getProviderForProperty(property).getPropertyInfo());
      }
      return QuerySchema.forProperties(infosByProperty);
   }

   private boolean needsFilteringBackCompat(Collection<Query> queryBatch) {
      assert queryBatch != null;
      for (Query query : queryBatch) {
         if (needsFilteringBackCompat(query)) {
            return true;
         }
      }
      return false;
   }

   private boolean needsFilteringBackCompat(Query query) {
      assert query != null;
      Filter filter = query.getFilter();
      // A query without a filter never needs local filtering.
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

      // get property info in the vmomi provider schema
      QuerySchema.PropertyInfo propertyInfo =
            SchemaUtil.getPropertyInfoForQualifiedName(_schema, property);

      // predicate must be filtered locally by filteringProvider when :
      // (1) the filtering provider handles this property
      // (2) the property is not filterable in the vmomi schema
      return _filteringProviderRepository.getProperties().contains(property) &&
            (propertyInfo == null || !propertyInfo.getFilterable());
   }

   /**
    * Takes an input query and splits its filter into predicates that are handled locally by this
    * provider according to operator type. Returns the query to be executed by the principal
    * provider (the one this decorates) - it has a filter with other predicate types.
    *
    * @param query
    *           query to be adapted
    * @param positivePredicates
    *           out parameter containing the predicates (with positive operators) on properties
    *           handled locally
    * @param negativePredicates
    *           out parameter containing the predicates (with negative operators) on properties
    *           handled locally
    *
    * @return new query to be executed by the principal provider containing predicates on other
    *         properties
    */
   private Query createRawQuery(Query query,
         Collection<PropertyPredicate> positivePredicates,
         Collection<PropertyPredicate> negativePredicates) {
      assert query != null;
      assert positivePredicates != null;
      assert negativePredicates != null;

      // adaptFilter asserts a non-null filter. This method is reached only for queries that
      // needsFilteringBackCompat accepted, and those always have a filter.
      Filter adaptedFilter = adaptFilter(query.getFilter(), positivePredicates, negativePredicates);

      Query.Builder builder = QueryCopy.copy(query).where(adaptedFilter)
            // do not limit or offset the response, this will be done at the end
            .limit(-1).offset(0);

      // Query execution at source can be limited to fetch the maximum number of items that this
      // decorator may return. This optimization can be applied only when no results are expected
      // to be filtered locally
      if (positivePredicates.isEmpty() && negativePredicates.isEmpty()) {
         // For example, limit 10 and offset 20 are sent to the source only when nothing is
         // filtered locally. Otherwise the source returns every match and the page is cut after
         // local filtering.
         builder.limit(query.getLimit());
         builder.offset(query.getOffset());
      }

      return builder.build();
   }

   private Filter adaptFilter(Filter filter,
         Collection<PropertyPredicate> predicatesWithPositiveOperators,
         Collection<PropertyPredicate> predicatesWithNegativeOperators) {

      assert filter != null;
      assert predicatesWithPositiveOperators != null;
      assert predicatesWithNegativeOperators != null;

      List<PropertyPredicate> executablePredicates = new ArrayList<PropertyPredicate>();

      List<PropertyPredicate> predicates = filter.getCriteria();
      for (PropertyPredicate predicate : predicates) {
         // if predicate from property handled by this provider, we should not execute it
         if (isFromFilteringProvider(predicate.getProperty())) {
            if (isNegativeOperator(predicate.getOperator())) {
               predicatesWithNegativeOperators.add(predicate);
            } else {
               predicatesWithPositiveOperators.add(predicate);
            }
         } else {
            // predicate from property that vmomi provider can filter by
            executablePredicates.add(predicate);
         }
      }
      // When every predicate is handled locally, the raw query carries no filter.
      if (executablePredicates.isEmpty()) {
         return null;
      } else {
         return new Filter(executablePredicates, filter.getOperator());
      }
   }

   private static boolean isNegativeOperator(PropertyPredicate.ComparisonOperator operator) {
      // These are exactly the operators the comparison invert accepts. They are evaluated by
      // fetching keys that match the opposite operator and excluding those keys.
      return PropertyPredicate.ComparisonOperator.NOT_EQUAL.equals(operator)
            || PropertyPredicate.ComparisonOperator.NOT_LIKE.equals(operator)
            || PropertyPredicate.ComparisonOperator.NOT_IN.equals(operator);
   }

   private Collection<Object> executeFilteringProviders(
         // final because predicates are used in a separate thread
         final Collection<PropertyPredicate> predicates,
         // final because used in a separate thread
         final LogicalOperator logicalOperator,
         // final because dataProviders are used in a separate thread
         final BackCompatProvidersContext dataProviders) {

      assert predicates != null;
      assert dataProviders != null;
      assert logicalOperator != null;

      // Group predicates by provider. Each provider will return the set of keys that satisfy all
      // the predicates the provider has received
      final Map<BackCompatFilteringProvider, List<PropertyPredicate>> predicatesByProvider =
            new HashMap<BackCompatFilteringProvider, List<PropertyPredicate>>();
      for (PropertyPredicate predicate : predicates) {
         // find target provider
         BackCompatFilteringProvider provider =
               _filteringProviderRepository.getProviderForProperty(predicate.getProperty());

         List<PropertyPredicate> providerPredicates = predicatesByProvider.get(provider);
         if (providerPredicates == null) {
            providerPredicates = new ArrayList<PropertyPredicate>();
            predicatesByProvider.put(provider, providerPredicates);
         }
         providerPredicates.add(predicate);
      }

      // invoke all providers in parallel - create one task for each provider that will return
      // the keys of resource entities that apply for all the received predicates
      List<Callable<Collection<Object>>> tasks =
            new ArrayList<Callable<Collection<Object>>>(predicatesByProvider.size());
      // The map is fully built before any task is created, and the tasks only read it.
      for (final BackCompatFilteringProvider provider : predicatesByProvider.keySet()) {

         tasks.add( new Callable<Collection<Object>>() {

            @Override
            public Set<Object> call() throws Exception {
               return provider.fetchKeys(predicatesByProvider.get(provider),
                     logicalOperator,
                     dataProviders);
            }
         });
      }

      // invoke tasks
      Collection<Collection<Object>> results = _taskExecutor.invokeTasks(tasks);

      // join hits from all providers
      if (LogicalOperator.AND.equals(logicalOperator)) {
         // AND intersects the key sets of the providers; any other operator unions them.
         return SetsUtil.intersect(results);
      } else {
         return SetsUtil.union(results);
      }
   }

   private static Collection<PropertyPredicate> invertOperators(
         Collection<PropertyPredicate> predicates) {
      assert predicates != null;

      Collection<PropertyPredicate> invertedPredicates =
            new ArrayList<PropertyPredicate>(predicates.size());
      for (PropertyPredicate predicate : predicates) {
         assert predicate.getOperator().equals(PropertyPredicate.ComparisonOperator.NOT_EQUAL)
               || predicate.getOperator().equals(PropertyPredicate.ComparisonOperator.NOT_LIKE)
               || predicate.getOperator().equals(PropertyPredicate.ComparisonOperator.NOT_IN);

         // NOT_EQUAL becomes EQUAL and ALL becomes ANY, so a key matching the inverted predicate
         // is one that fails the original predicate.
         invertedPredicates.add(new PropertyPredicate(predicate.getProperty(),
               invert(predicate.getArrayOperator()),
               invert(predicate.getOperator()),
               predicate.getComparableValue(),
               predicate.isIgnoreCase()));
      }

      return invertedPredicates;
   }

   private static PropertyPredicate.ArrayOperator invert(PropertyPredicate.ArrayOperator arrayOperator) {
      // A predicate without an array operator stays without one after inversion.
      if ( arrayOperator == null ) {
         return null;
      }
      switch (arrayOperator) {
      case ALL:
         return PropertyPredicate.ArrayOperator.ANY;
      case ANY:
         return PropertyPredicate.ArrayOperator.ALL;
      default:
         throw new IllegalArgumentException("Unsupported array operator: " + arrayOperator);
      }
   }

   private static PropertyPredicate.ComparisonOperator invert(
         PropertyPredicate.ComparisonOperator comparisonOperator) {
      assert comparisonOperator != null;

      switch (comparisonOperator) {
      case NOT_EQUAL:
         return PropertyPredicate.ComparisonOperator.EQUAL;
      case NOT_LIKE:
         return PropertyPredicate.ComparisonOperator.LIKE;
      case NOT_IN:
         return PropertyPredicate.ComparisonOperator.IN;
      default:
         throw new IllegalArgumentException("Unsupported comparison operator: "
               + comparisonOperator);
      }
   }

   /**
    * Inverted predicates are combined with the inverted operator, e.g. NOT_EQUAL a AND NOT_LIKE b
    * excludes keys matching EQUAL a OR LIKE b.
    */
   private static LogicalOperator invert(LogicalOperator logicalOperator) {
      assert logicalOperator != null;

      switch(logicalOperator) {
      case AND:
         return LogicalOperator.OR;
      case OR:
         return LogicalOperator.AND;
      default:
         throw new IllegalArgumentException("Unsupported logical operator: " + logicalOperator);
      }
   }

   /**
    * Returns the entries from {@code resultSet} which keys are not included in the keys from
    * {@code keysToExclude}.
    */
   private ResultSet subtract(ResultSet resultSet, Collection<Object> keysToExclude) {
      assert resultSet != null;
      assert keysToExclude != null;

      if (keysToExclude.isEmpty()) {
         // return original resultSet to avoid copy when there is nothing to exclude
         return resultSet;
      }

      ResultSet.Builder builder = ResultSet.Builder.properties(resultSet.getProperties());

      int totalCount = 0;
      List<ResourceItem> items = resultSet.getItems();
      for (ResourceItem item : items) {
         if (!keysToExclude.contains(item.getKey())) {
            builder.item(item.getKey(), item.getPropertyValues());
            totalCount++;
         }
      }
      // As in join, a total count is set only if the source had one, and it counts only the items
      // that were kept.
      if (resultSet.getTotalCount() != null) {
         builder.totalCount(totalCount);
      }
      return builder.build();
   }

   /**
    * Creates copies of the input queries and stores all the predicates handled by the filtering
    * providers into the input collections.
    *
    * @param queries
    *           - queries to execute
    * @param remainingPredicatesWithPositiveOperators
    * @param remainingPredicatesWithNegativeOperators
    *
    * @return new queries that contain only predicates not handled by the filtering providers
    */
   private Collection<Query> createRawQueries(
         Collection<Query> queries,
         Collection<Collection<PropertyPredicate>> remainingPredicatesWithPositiveOperators,
         Collection<Collection<PropertyPredicate>> remainingPredicatesWithNegativeOperators) {

      assert queries != null;
      assert remainingPredicatesWithPositiveOperators != null;
      assert remainingPredicatesWithNegativeOperators != null;

      Collection<Query> queriesToExecute = new ArrayList<Query>(queries.size());
      for (Query query : queries) {
         // Queries without local predicates keep their own limit and offset. Their empty predicate
         // lists keep the positions of the three collections aligned.
         if ( !needsFilteringBackCompat(query) ) {
            queriesToExecute.add(query);
            remainingPredicatesWithPositiveOperators.add(Collections.<PropertyPredicate>emptyList());
            remainingPredicatesWithNegativeOperators.add(Collections.<PropertyPredicate>emptyList());
            continue;
         }
         Collection<PropertyPredicate> predicatesWithPositiveOperators =
               new ArrayList<PropertyPredicate>();
         Collection<PropertyPredicate> predicatesWithNegativeOperators =
               new ArrayList<PropertyPredicate>();

         Query rawQuery =
               createRawQuery(query, predicatesWithPositiveOperators,
                     predicatesWithNegativeOperators);
         queriesToExecute.add(rawQuery);
         remainingPredicatesWithPositiveOperators.add(predicatesWithPositiveOperators);
         remainingPredicatesWithNegativeOperators.add(predicatesWithNegativeOperators);
      }
      return queriesToExecute;
   }

   /**
    * Removes the items from the input {@code resultSets} that do not match back-compatibility
    * predicates from the input {@code queries}.
    */
   private Collection<ResultSet> applyFilteringBackCompat(
         Collection<Query> queries,
         Collection<ResultSet> resultSets,
         Collection<Collection<PropertyPredicate>>
         remainingPredicatesWithPositiveOperators,
         Collection<Collection<PropertyPredicate>>
         remainingPredicatesWithNegativeOperators) {
      assert queries != null;
      assert resultSets != null;
      // Results are matched to queries by iteration order, so all four collections must have the
      // same size and order.
      assert queries.size() == resultSets.size();
      assert remainingPredicatesWithPositiveOperators != null;
      assert remainingPredicatesWithNegativeOperators != null;
      assert queries.size() == remainingPredicatesWithPositiveOperators.size();
      assert queries.size() == remainingPredicatesWithNegativeOperators.size();

      BackCompatProvidersContext dataProviders =
            new BackCompatProvidersContext(_provider, _tagAssociationDataProvider,
                  _customFieldsDataProvider);
      Collection<ResultSet> results = new ArrayList<ResultSet>(resultSets.size());
      Iterator<ResultSet> iterator = resultSets.iterator();
      Iterator<Collection<PropertyPredicate>> positivePredicatesIterator =
            remainingPredicatesWithPositiveOperators.iterator();
      Iterator<Collection<PropertyPredicate>> negativePredicatesIterator =
            remainingPredicatesWithNegativeOperators.iterator();
      for (Query query : queries) {
         assert iterator.hasNext();
         assert positivePredicatesIterator.hasNext();
         assert negativePredicatesIterator.hasNext();

         Collection<PropertyPredicate> predicatesWithPositiveOperators =
               positivePredicatesIterator.next();
         Collection<PropertyPredicate> predicatesWithNegativeOperators =
               negativePredicatesIterator.next();

         ResultSet resultSet = iterator.next();
         if (needsFilteringBackCompat(query)) {
            resultSet = applyFilteringBackCompat(query, resultSet,
                  predicatesWithPositiveOperators,
                  predicatesWithNegativeOperators, dataProviders);
         }
         results.add(resultSet);
      }
      return results;
   }

   private ResultSet applyFilteringBackCompat(Query query, ResultSet resultSet,
         Collection<PropertyPredicate> positivePredicates,
         Collection<PropertyPredicate> negativePredicates,
         BackCompatProvidersContext dataProviders) {
      assert query != null;
      assert resultSet != null;
      assert dataProviders != null;

      // Positive predicates are applied first. An empty key set ends processing with an empty
      // result for the original query, and the negative predicates are then skipped.
      if (positivePredicates != null && !positivePredicates.isEmpty()) {
         Collection<Object> keysToInclude =
               executeFilteringProviders(positivePredicates, query.getFilter().getOperator(),
                     dataProviders);
         if (keysToInclude.isEmpty()) {
            return ResultSetUtil.emptyResult(query);
         }
         resultSet = join(resultSet, keysToInclude);
      }
      if (negativePredicates != null && !negativePredicates.isEmpty()) {
         // Keys matching the inverted negative predicates are removed from what remains after the
         // positive step.
         Collection<Object> keysToExclude =
               executeFilteringProviders(invertOperators(negativePredicates),
                     invert(query.getFilter().getOperator()), dataProviders);
         if (!keysToExclude.isEmpty()) {
            resultSet = subtract(resultSet, keysToExclude);
         }
      }
      // the query was run at the source without limit to apply them to the items joined locally
      return ResultSetUtil.applyLimitAndOffset(resultSet, query.getLimit(), query.getOffset());
   }
}
