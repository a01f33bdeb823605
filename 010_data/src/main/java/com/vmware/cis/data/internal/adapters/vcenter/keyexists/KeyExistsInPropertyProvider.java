package com.vmware.cis.data.internal.adapters.vcenter.keyexists;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.api.SortCriterion;
import com.vmware.cis.data.internal.adapters.federation.InstanceUuidResolver;
import com.vmware.cis.data.internal.adapters.federation.RouterUtils;
import com.vmware.cis.data.internal.provider.schema.QuerySchemaCache;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.internal.provider.util.SchemaUtil;
import com.vmware.cis.data.internal.util.PropertyUtil;
import com.vmware.cis.data.internal.util.QualifiedProperty;
import com.vmware.cis.data.internal.util.QueryCopy;
import com.vmware.cis.data.internal.util.QueryUtil;
import com.vmware.cis.data.internal.util.TaskExecutor;
import com.vmware.cis.data.provider.DataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang3.Validate;

/**
 * The {@code KeyExistsInPropertyProvider} class implements a data provider
 * decorator which extends the functionality of the implemented
 * {@link DataProvider} interface, so that it supports the "keyExistsIn"
 * properties.
 */
public final class KeyExistsInPropertyProvider implements DataProvider {

    /**
     * Sentinel recognised by identity (==) in modifyFilter. It is also a valid predicate, so it
     * can be passed to the provider as a real filter.
     */
    private static final PropertyPredicate PREDICATE_MATCH_NONE
            = new PropertyPredicate("@modelKey",
                                    PropertyPredicate.ComparisonOperator.EQUAL,
                                    "no-such-key");
    /**
     * Returned by modifyFilter as a sentinel; fetchProperties compares it by identity and skips
     * the query.
     */
    private static final Filter FILTER_MATCH_NONE
            = new Filter(Collections.singletonList(PREDICATE_MATCH_NONE));

    /** The wrapped data provider instance. */
    private final DataProvider _provider;
    /**
     * The repository with key existence association definitions.
     */
    private final KeyExistsInPropertyRepository _keyExistsInPropertyRepository;
    /** The task executor utilities object. */
    private final TaskExecutor _taskExecutor;

    private final InstanceUuidResolver _instanceUuidResolver;

    /** The schema of the wrapped data provider instance. */
    private QuerySchema _querySchema;


    /**
     * Initializes a new instance of the {@link KeyExistsInPropertyProvider}
     * class.
     *
     * @param provider the underlying data provider instance
     * @param keyExistsInPropertyRepository the repository with
     *                                      keyExistsIn declarations
     * @param executor thread pool which will be used to fetch
     *                 keyExistsIn properties
     * @param instanceUuidResolver the implementation of {@link InstanceUuidResolver}
     *                             used to resolve model keys to instanceUUIDs.
     * @param schemaCache the query schema cache to use
     */
    public KeyExistsInPropertyProvider(
            DataProvider provider,
            KeyExistsInPropertyRepository keyExistsInPropertyRepository,
            ExecutorService executor,
            InstanceUuidResolver instanceUuidResolver,
            QuerySchemaCache schemaCache) {
        Validate.notNull(provider);
        Validate.notNull(keyExistsInPropertyRepository);
        Validate.notNull(executor);
        Validate.notNull(instanceUuidResolver);
        Validate.notNull(schemaCache);

        _provider = provider;
        _keyExistsInPropertyRepository = keyExistsInPropertyRepository;
        _taskExecutor = new TaskExecutor(executor,
                TaskExecutor.ErrorHandlingPolicy.STRICT);
        _instanceUuidResolver = instanceUuidResolver;
        // executeQuery uses this schema, taken once at construction, while getSchema asks the
        // wrapped provider every time.
        _querySchema = schemaCache.intern(_provider.getSchema());
    }

    /**
     * Executes a query which may select or filter by keyExistsIn properties.
     * The fetch operation is distributed across multiple threads, each of
     * which performs ResultSet queries only to supported resource models.
     */
    @Override
    public ResultSet executeQuery(Query query) {
        validate(query);

        Map<String, KeyExistsInPropertyDescriptor> descriptorsByPropertyInSelect
                = _keyExistsInPropertyRepository.getKeyExistsInPropertyDescriptors(query.getProperties());

        Map<String, KeyExistsInPropertyDescriptor> descriptorsByPropertyInFilter
                = _keyExistsInPropertyRepository.getKeyExistsInPropertyDescriptors(QueryUtil.getProperties(query.getFilter()));
        // If there are no keyExistsIn properties then no action should
        // be taken
        if (descriptorsByPropertyInSelect.isEmpty()
                && descriptorsByPropertyInFilter.isEmpty()) {
            return _provider.executeQuery(query);
        }

        // If the set of descriptors is not empty, then all keyExistsIn properties
        // must be fetched:
        // 1. For the first series of queries - fetch all the keyExistsIn
        //    properties in the query, without the non-keyExistsIn
        //    properties, filters and pagination
        // 2. Once we have the results from this first set of queries, there
        //    are two execution flows, depending on whether there are
        //    keyExistsIn properties in the filters:
        // Case 1: No keyExistsIn properties in the filters
        //   3a. For the second query - fetch all non-keyExistsIn properties, with filters.
        //   4a. Merge the results of the two queries and return them
        // Case 2: There are keyExistsIn properties in the filters
        //   3b. Use the keyExistsIn properties from the first set of queries
        //       to build filter criteria for the second query, that
        //       fetches all non-keyExistsIn properties
        //   4b. For the second query - fetch all non-keyExistsIn properties, with filters
        //       built in step 3b.
        Map<String, KeyExistsInPropertyDescriptor> descriptors = new HashMap<>(descriptorsByPropertyInSelect);
        // A property that is both selected and filtered maps to one descriptor here, so its keys
        // are fetched only once.
        descriptors.putAll(descriptorsByPropertyInFilter);

        // Narrows the keyExistsIn fetches to the filtered objects, e.g. "@instanceUuid EQUAL u1"
        // gives {u1}. An empty set means every object of each resource model is fetched.
        Set<Object> instanceUuids = extractInstanceUuids(query.getFilter());

        List<Callable<ResultSet>> queryTasks = new ArrayList<>();

        for (KeyExistsInPropertyDescriptor descriptor : descriptors.values()) {
            Map<String, Collection<String>> propertiesByResourceModel
                    = descriptor.getSchemaCompatiblePropertiesByResourceModel(_querySchema);

            // Now we can iterate through all the resource models for fetching the respective properties
            for (String resourceModel : propertiesByResourceModel.keySet()) {

                // for each query, create a task and execute them in parallel
                queryTasks.add(() ->
                        fetchPropertiesByResourceModel(_provider, resourceModel, propertiesByResourceModel.get(resourceModel), instanceUuids));
            }

        }

        // The remaining properties can be fetched in parallel only when no filter uses a
        // keyExistsIn property. Otherwise the filter depends on the keys the first tasks collect,
        // so fetchProperties runs after them.
        if (descriptorsByPropertyInFilter.isEmpty()) {
            queryTasks.add(() -> fetchRemaningProperties(_provider, query));
        }

        List<ResultSet> queryResults = _taskExecutor.invokeTasks(queryTasks);

        ListIterator<ResultSet> resultIt = queryResults.listIterator();

        Map<String, Collection<Object>> keysByProperty = new HashMap<>();
        // Results are matched to tasks only by position, so this loop must visit descriptors and
        // resource models in the same order as the task-building loop; both walk the same
        // unmodified map. Any task added ahead of the remaining-properties task would shift every
        // later result.
        for (KeyExistsInPropertyDescriptor descriptor : descriptors.values()) {
            Map<String, Collection<String>> propertiesByResourceModel
                    = descriptor.getSchemaCompatiblePropertiesByResourceModel(_querySchema);
            Collection<Object> keys = new LinkedHashSet<>();
            for (String resourceModel : propertiesByResourceModel.keySet()) {
                // Results come in the same order in which the tasks were added
                keys.addAll(ResultSetUtil.getFlatPropertiesValues(resultIt.next(), propertiesByResourceModel.get(resourceModel)));
            }
            keysByProperty.put(descriptor.getPropertyName(), keys);
        }

        // Case 1: No keyExistsIn properties in the filters and one final query
        // just for the non keyExistsIn properties
        if (descriptorsByPropertyInFilter.isEmpty()) {
            // Fetch the non keyExistsIn properties
            ResultSet remainingProperties = resultIt.next();
            // The remaining-properties task was added last, so its result is the only one left
            // after the loop. It lacks the keyExistsIn columns, which modifyResult fills in from
            // keysByProperty.
            return modifyResult(query.getProperties(), remainingProperties, keysByProperty);
        }
        return fetchProperties(_provider, query, keysByProperty);
    }

    @Override
    public QuerySchema getSchema() {
        QuerySchema baseSchema = _provider.getSchema();
        // A schema with no models gets no keyExistsIn properties added.
        if (baseSchema.getModels().isEmpty()) {
            return baseSchema;
        }

        QuerySchema keyExistsInPropertySchema = _keyExistsInPropertyRepository
                .createKeyExistsInPropertySchema(baseSchema);

        return SchemaUtil.merge(baseSchema, keyExistsInPropertySchema);
    }

    /**
     * Validates the {@link Query} for keyExistsIn specific constraints.
     *
     * @param query user query
     */
    private void validate(Query query) {
        // Sorting property must not refer to a keyExistsIn property
        for (SortCriterion sortCriterion : query.getSortCriteria()) {
            String property = sortCriterion.getProperty();
            // keyExistsIn values are computed after the underlying query has run, so the provider
            // cannot sort by them.
            if (_keyExistsInPropertyRepository.getKeyExistsInPropertyDescriptor(property) != null) {
                throw new IllegalArgumentException(
                        String.format(
                                "Cannot sort by property: %s",
                                property));
            }
        }

        // Only keyExistsIn boolean properties could be filterable in a query
        Filter filter = query.getFilter();
        if (filter == null) {
            return;
        }

        for (PropertyPredicate predicate : filter.getCriteria()) {
            // Only top-level criteria are checked. The Boolean check keeps the cast in
            // modifyPredicate from failing.
            if (_keyExistsInPropertyRepository.getKeyExistsInPropertyDescriptor(predicate.getProperty()) != null
                && !(predicate.getComparableValue() instanceof Boolean)) {
                throw new IllegalArgumentException(
                        String.format(
                                "Unsupported comparable value for property: %s",
                                predicate.getProperty()));
            }
        }
    }

    /**
     * Fetch a set of properties from the given <code>resourceModel</code> for all the keys in <code>instanceUuids</code>
     * Return the fetched data back to the clients.
     *
     * @param provider the data provider instance.
     * @param resourceModel the resource model to fetch from.
     * @param properties    the set of properties to fetch.
     * @param instanceUuids the set of keys to fetch for or an empty set to fetch all.
     * @return the resultset for the query.
     */
    private static ResultSet fetchPropertiesByResourceModel(final DataProvider provider,
                                                final String resourceModel,
                                                final Collection<String> properties,
                                                final Set<Object> instanceUuids) {
        assert provider != null;

        Query.Builder query = Query.Builder.select(new ArrayList<>(properties)).from(resourceModel);

        // An empty set adds no where clause, so all objects of the model are queried.
        if (!instanceUuids.isEmpty()) {
            QualifiedProperty qualifiedInstanceUuidProp = QualifiedProperty.forModelAndSimpleProperty(
                    resourceModel, "@instanceUuid");
            PropertyPredicate predicate = new PropertyPredicate(
                    qualifiedInstanceUuidProp.toString(),
                    PropertyPredicate.ComparisonOperator.IN,
                    instanceUuids);
            query.where(predicate);
        }

        final ResultSet result = provider.executeQuery(query.build());

        return result;
    }

    private ResultSet fetchRemaningProperties(DataProvider provider, Query query) {
        assert provider != null;
        assert query != null;

        List<String> properties = modifyProperties(query.getProperties());
        Query modifiedQuery = QueryCopy.copyAndSelect(query, properties).build();

        // The result containing all the non keyExistsIn properties
        // will be assigned to the ResultSet variable.
        ResultSet result = provider.executeQuery(modifiedQuery);
        return result;
    }

    /**
     * Fetch all non keyExistsIn properties satisfying the filter
     */
    private ResultSet fetchProperties(final DataProvider provider,
                                                    final Query query,
                                                    final Map<String, Collection<Object>> keysByProperty) {
        List<String> properties = modifyProperties(query.getProperties());
        Filter filter = modifyFilter(query.getFilter(), keysByProperty);

        // Identity check against the sentinel. A filter that can match nothing skips the provider
        // call entirely.
        if (filter == FILTER_MATCH_NONE) {
            return ResultSetUtil.emptyResult(query);
        } else {
            Query modifiedQuery = QueryCopy.copyAndSelect(query, properties).where(filter).build();

            // The result containing all the non keyExistsIn properties
            // will be assigned to the ResultSet variable. This result
            // is satisfying the client-side filters already.
            ResultSet result = provider.executeQuery(modifiedQuery);

            return modifyResult(query.getProperties(), result, keysByProperty);
        }
    }

    /**
     * Build the list of properties, that excludes the keyExistsIn properties.
     *
     * @param properties user-defined properties
     * @return properties which do not include keyExistsIn properties
     */
    private List<String> modifyProperties(List<String> properties) {
        assert properties != null;

        // Returns the caller's list itself when there is nothing to remove.
        if (_keyExistsInPropertyRepository.getKeyExistsInPropertyDescriptors(properties).isEmpty()) {
            return properties;
        }

        List<String> newProperties = new ArrayList<>(properties.size());
        for (String property : properties) {
            if (_keyExistsInPropertyRepository.getKeyExistsInPropertyDescriptor(property) == null) {
                newProperties.add(property);
            }
        }
        return newProperties;
    }

    /**
     * Apply filtering on RHS keys.
     *
     * @param filter user filter
     * @return filter which applies the filter criteria for the RHS keys
     */
    private Filter modifyFilter(Filter filter, Map<String, Collection<Object>> keysByProperty) {
        assert keysByProperty != null;

        List<String> properties = QueryUtil.getProperties(filter);

        if (_keyExistsInPropertyRepository.getKeyExistsInPropertyDescriptors(properties).isEmpty()) {
            return filter;
        }

        List<PropertyPredicate> predicates = filter.getCriteria();
        // With a single predicate the operator is irrelevant, so a match-all or match-none
        // predicate decides the whole filter.
        boolean isSingle = predicates.size() == 1;
        boolean isConjunction = filter.getOperator() == LogicalOperator.AND;
        boolean isDisjunction = filter.getOperator() == LogicalOperator.OR;

        List<PropertyPredicate> newPredicates = new ArrayList<>(predicates.size());
        for (PropertyPredicate predicate : predicates) {
            if (_keyExistsInPropertyRepository.getKeyExistsInPropertyDescriptor(predicate.getProperty()) == null) {
                // Simply add the predicate
                newPredicates.add(predicate);
                continue;
            }

            PropertyPredicate newPredicate = modifyPredicate(predicate, keysByProperty.get(predicate.getProperty()));

            // A null result from modifyPredicate means "match all". PREDICATE_MATCH_NONE means
            // "match none".
            boolean isMatchAll = newPredicate == null;
            boolean isMatchNone = newPredicate == PREDICATE_MATCH_NONE;

            // 1. A disjunction with a match-all predicate can be simplified to match all.
            // 2. This object implements "match all" as a null filter.
            if (isMatchAll && (isSingle || isDisjunction)) {
                return null;
            }

            // 3. A single match-none predicate can be simplified to match none.
            // 4. A conjunction with a match-none predicate can be simplified to match none.
            if (isMatchNone && (isSingle || isConjunction)) {
                return FILTER_MATCH_NONE;
            }

            // 5. Otherwise, the match-all and match-none predicates can be omitted from the filter.
            if (!isMatchAll && !isMatchNone) {
                newPredicates.add(newPredicate);
            }
        }

        // 6. A conjunction with no predicates matches all
        if (newPredicates.isEmpty() && isConjunction) {
            return null;
        }

        // 7. A disjunction with no predicates matches none.
        if (newPredicates.isEmpty() && isDisjunction) {
            return FILTER_MATCH_NONE;
        }

        // Keeps the original operator. Only the rewritten and the untouched predicates remain.
        return new Filter(newPredicates, filter.getOperator());
    }

    /**
     * For the given keyExistsIn property predicate builds a new predicate based on
     * the predicate value and objects available in v2.
     *
     * @param predicate keyExistsIn predicate to check for "true" or "false"
     * @param keys      keys, obtained from evaluating the keyExistsIn predicate
     * @return v2 predicate
     */
    private static PropertyPredicate modifyPredicate(PropertyPredicate predicate, Collection<Object> keys) {
        assert predicate != null;
        assert keys != null;

        // The cast cannot fail because validate rejects keyExistsIn predicates whose value is not
        // a Boolean, including null.
        boolean booleanValue = (boolean) predicate.getComparableValue()
                ^ (predicate.getOperator() == PropertyPredicate.ComparisonOperator.NOT_EQUAL);

        // With keys {vm-1, vm-2}, true gives "@modelKey IN [vm-1, vm-2]" and false gives NOT_IN.
        // With no keys, true matches nothing, and false matches everything, which is returned as
        // null.
        if (keys.isEmpty()) {
            return booleanValue ? PREDICATE_MATCH_NONE : null;
        }

        if (booleanValue) {
            return new PropertyPredicate(
                    "@modelKey",
                    PropertyPredicate.ComparisonOperator.IN,
                    keys);
        } else {
            return new PropertyPredicate(
                    "@modelKey",
                    PropertyPredicate.ComparisonOperator.NOT_IN,
                    keys);
        }
    }

    /**
     * Modify the result by adding the keyExistsIn properties value
     */
    private ResultSet modifyResult(final List<String> properties,
                                   ResultSet result,
                                   final Map<String, Collection<Object>> keysByProperties) {
        assert properties != null;
        assert result != null;
        assert keysByProperties != null;

        // Without keyExistsIn properties in the select list, modifyProperties kept the list
        // unchanged, so the result already has the requested columns.
        if (_keyExistsInPropertyRepository.getKeyExistsInPropertyDescriptors(properties).isEmpty()) {
            return result;
        }

        ResultSet.Builder resultBuilder = ResultSet.Builder.properties(properties);

        for (ResourceItem item : result.getItems()) {
            List<Object> values = new ArrayList<>(properties.size());
            for (String property : properties) {
                // keysByProperties may also hold filter-only properties. Only the properties in
                // the select list become columns.
                if (keysByProperties.containsKey(property)) {
                    Object key = item.getKey();
                    // The value is true only if the item key was among the collected keys. For
                    // example, with keys {vm-1}, item vm-1 gets true and vm-2 gets false.
                    boolean booleanValue = keysByProperties.get(property).contains(key);
                    values.add(booleanValue);
                } else {
                    Object value = item.get(property);
                    values.add(value);
                }
            }

            resultBuilder.item(item.getKey(), values);
        }

        // Items map one to one onto the underlying result, so its total count still holds.
        resultBuilder.totalCount(result.getTotalCount());
        return resultBuilder.build();
    }

    /**
     * Return all the instanceUUIDs that can be extracted from the filter and
     * safely optimize the query.
     *
     * @param filter user query filter
     * @return set of extracted instanceUUIDs, empty if none can be used.
     */
    private Set<Object> extractInstanceUuids(Filter filter) {
        // Only AND filters of single predicates may be safely
        // used for optimisation of keyExistsIn queries.
        // It is fine, if we reduce the set of evaluated keys for discovering
        // existence/inexistence.
        // It is not fine if we reduce them for single filters joined by an OR
        // clause.
        if (filter == null || (filter.getCriteria().size() > 1 && filter.getOperator().equals(LogicalOperator.OR))) {
            // An OR of several predicates would wrongly drop objects matched by the other
            // branches. With a null filter, all objects are needed.
            return Collections.emptySet();
        }

        // Values from all EQUAL and IN predicates are combined into one set. In an AND this is
        // still a superset of the matching objects.
        Set<Object> instanceUuids = new HashSet<Object>();
        for (PropertyPredicate predicate : filter.getCriteria()) {
            if (predicate.getOperator().equals(PropertyPredicate.ComparisonOperator.IN) ||
                predicate.getOperator().equals(PropertyPredicate.ComparisonOperator.EQUAL)) {
                Collection<Object> values = RouterUtils.toCollection(predicate.getComparableValue());
                // The ID/key filter is not required in the case of globally unique
                // instanceUUID (instead of key).
                if (PropertyUtil.isInstanceUuid(predicate.getProperty())) {
                    instanceUuids.addAll(values);
                } else {
                    for (Object value : values) {
                        // Values the resolver cannot map are skipped. If none resolve, the set
                        // stays empty and nothing is narrowed.
                        String instanceUuid = _instanceUuidResolver.getInstanceUuid(value);
                        if (instanceUuid != null) {
                            instanceUuids.add(instanceUuid);
                        }
                    }
                }
            }
        }

        return instanceUuids;
    }
}
