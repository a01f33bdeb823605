package com.vmware.cis.data.internal.adapters.vapi.impl;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.adapters.property.BackCompatFilteringProvider;
import com.vmware.cis.data.internal.adapters.property.BackCompatProvidersContext;
import com.vmware.cis.data.internal.adapters.property.FilteringBackCompatDataProvider;
import com.vmware.cis.data.internal.adapters.property.TagsFilteringProvider;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.internal.provider.util.SchemaUtil;
import com.vmware.cis.data.internal.util.QueryCopy;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The provider that allows filtering by the
 * {@link VapiTagsFilteringDataProvider#TAGS} property depending
 * on the tag association data provider.
 *
 */
public class VapiTagsFilteringDataProvider implements DataProvider {
    /**
     * Logger used only to trace queries that are answered with an empty result without calling the
     * wrapped provider.
     */
    private static final Logger _logger =
        LoggerFactory.getLogger(VapiTagsFilteringDataProvider.class);

    /**
     * Suffix used by validateTagsPredicates; it matches any property ending in "tags", not only
     * the two model properties below.
     */
    private static final String TAGS =
        "tags";

    private static final String LIBRARY_MODEL_TAGS =
        "com.vmware.content.LibraryModel/tags";

    private static final String ITEM_MODEL_TAGS =
        "com.vmware.content.library.ItemModel/tags";

    private final DataProvider _provider;
    private final DataProvider _tagAssociationDataProvider;
    private final TagsFilteringProvider _tagsFilteringProvider;

    /**
     * Create a new {@link VapiTagsFilteringDataProvider}
     *
     * @param provider A non-null provider to which queries
     * are delegated
     * @param tagAssociationDataProvider The provider through which queries
     *                                   on tags are delegated.
     */
    public VapiTagsFilteringDataProvider(DataProvider provider,
            DataProvider tagAssociationDataProvider) {
        // The tag association provider is not asserted; it is only handed to the back compat
        // context when a tags predicate has to be translated.
        assert provider != null;

        _provider = provider;
        _tagAssociationDataProvider = tagAssociationDataProvider;

        _tagsFilteringProvider = new TagsFilteringProvider();
    }

    @Override
    public ResultSet executeQuery(Query query) {
        assert query != null;

        // Fast path: a query with no filter or with no predicate on a supported tags property goes
        // to the wrapped provider unchanged.
        if (!needsFilteringBackCompat(query)) {
            return _provider.executeQuery(query);
        }

        Filter filter = query.getFilter();
        List<PropertyPredicate> predicates = filter.getCriteria();
        LogicalOperator logicalOperator = filter.getOperator();
        // Runs before any translation, so a tags predicate with an unsupported operator pair
        // throws IllegalArgumentException before the tag association provider is queried.
        validateTagsPredicates(predicates);

        Filter adaptedFilter = adaptFilter(predicates, logicalOperator);
        // The adapted filter can never match, so the wrapped provider is skipped and an empty
        // result is built for the original query.
        if (BackCompatFilteringProvider.FILTER_MATCH_NONE.equals(adaptedFilter)) {
            _logger.debug(
                    "The back-compat concluded there are no results. "
                    + "Skip executing query and return empty result:\n{}", query);
            return ResultSetUtil.emptyResult(query);
        }

        // Only the filter is replaced; properties, sorting and paging are copied from the original
        // query.
        Query adaptedQuery = QueryCopy.copy(query)
                .where(adaptedFilter)
                .build();
        return _provider.executeQuery(adaptedQuery);
    }

    @Override
    public QuerySchema getSchema() {
        QuerySchema baseSchema = _provider.getSchema();
        // A wrapped provider with no models gets no tags properties added, so its empty schema is
        // returned as is.
        if (baseSchema.getModels().isEmpty()) {
            return baseSchema;
        }
        QuerySchema tagsFilteringSchema = getTagsSchema(_tagsFilteringProvider);
        return SchemaUtil.merge(tagsFilteringSchema, baseSchema);
    }

    private Filter adaptFilter(List<PropertyPredicate> predicates,
            LogicalOperator logicalOperator) {
        assert predicates != null;
        assert logicalOperator != null;

        // Only the tag association slot is filled; the back compat translation here needs no other
        // provider.
        BackCompatProvidersContext dataProviders = new BackCompatProvidersContext(
                null, _tagAssociationDataProvider, null);

        // The order of the predicates changes: non-tags predicates come first and translated ones
        // are appended. The original logical operator then joins them all.
        List<PropertyPredicate> executablePredicates = new ArrayList<>();
        Collection<PropertyPredicate> tagsPredicates = getTagsPredicates(
                predicates, executablePredicates);
        Collection<PropertyPredicate> translatedPredicates = translatePredicates(
                tagsPredicates, dataProviders);
        executablePredicates.addAll(translatedPredicates);
        return FilteringBackCompatDataProvider.toExecutableFilter(
                executablePredicates, logicalOperator);
    }

    /**
     * Translates the tags predicates through the back compat and removes
     * the EVDATIX1 keys from them, so only vAPI keys remain.
     * @param predicates A collection of vAPI predicates.
     * @param dataProviders The providers that need to be used during the
     *    back compat process.
     * @return A collection of translated predicates with only vAPI keys.
     */
    private Collection<PropertyPredicate> translatePredicates(
            Collection<PropertyPredicate> predicates,
            BackCompatProvidersContext dataProviders) {
        assert predicates != null;
        assert dataProviders != null;

        Collection<PropertyPredicate> translatedPredicates = new ArrayList<>();
        Collection<PropertyPredicate> backCompatPredicates =
            _tagsFilteringProvider.toBackCompatPredicates(predicates, dataProviders);
        for (PropertyPredicate predicate : backCompatPredicates) {
            PropertyPredicate filteredPredicate = filterEvdatix1Keys(predicate);
            translatedPredicates.add(filteredPredicate);
        }
        return translatedPredicates;
    }

    /**
     * Filters the keys of a EVDATIX1 predicate, so the predicate contains
     * only vAPI keys.
     */
    private PropertyPredicate filterEvdatix1Keys(PropertyPredicate predicate) {
        assert predicate != null;

        // The only filtering that needs to be done is to remove the EVDATIX1
        // keys that the back compat produced.
        if (predicate == BackCompatFilteringProvider.PREDICATE_MATCH_NONE
                || predicate == BackCompatFilteringProvider.PREDICATE_MATCH_ALL) {
            return predicate;
        }

        // Every other translated predicate is expected to hold a collection of keys mixing vAPI
        // keys and ManagedObjectReference keys.
        assert predicate.getComparableValue() instanceof Collection<?>;
        Collection<?> comparableValue = (Collection<?>) predicate.getComparableValue();
        Collection<Object> filteredKeys = filterEvdatix1Keys(comparableValue);

        // If every key was a ManagedObjectReference, nothing is left to compare. An IN over no
        // keys matches nothing; any other operator over no keys excludes nothing and becomes
        // match-all.
        if (filteredKeys.isEmpty()) {
            if (predicate.getOperator() == PropertyPredicate.ComparisonOperator.IN) {
                return BackCompatFilteringProvider.PREDICATE_MATCH_NONE;
            } else {
                return BackCompatFilteringProvider.PREDICATE_MATCH_ALL;
            }
        }
        // The rebuilt predicate keeps the operator but always targets @modelKey, with only the
        // remaining vAPI keys as its value.
        return new PropertyPredicate("@modelKey", predicate.getOperator(),
                filteredKeys);
    }

    /**
     * Filters the vAPI keys from a collection with both EVDATIX1 and vAPI keys.
     * @param keys A collection of vAPI and EVDATIX1 keys.
     * @return Only with the vAPI keys from keys collection.
     */
    private Collection<Object> filterEvdatix1Keys(Collection<?> keys) {
        assert keys != null;

        Collection<Object> vapiKeys = new ArrayList<>();
        for (Object object : keys) {
            // ManagedObjectReference values are the EVDATIX1 keys; every other value is kept in its
            // original order.
            if (object instanceof ManagedObjectReference) {
                // Skip EVDATIX1 key
                continue;
            }
            vapiKeys.add(object);
        }
        return vapiKeys;
    }

    /**
     * Returns a schema that contains the {@link VapiTagsFilteringDataProvider#TAGS}
     * property for the models in the API where this property is supported.
     */
    private static QuerySchema getTagsSchema(
            TagsFilteringProvider tagsFilteringProvider) {
        QuerySchema.PropertyInfo propertyInfo = tagsFilteringProvider.getPropertyInfo();
        Map<String, QuerySchema.PropertyInfo> properties = new HashMap<>();
        // Both content models advertise the same PropertyInfo taken from the tags filtering
        // provider.
        properties.put(ITEM_MODEL_TAGS, propertyInfo);
        properties.put(LIBRARY_MODEL_TAGS, propertyInfo);
        return QuerySchema.forProperties(properties);
    }

    /**
     * From a collection of predicates gets out the predicates for the Tags
     * property.
     * @param predicates All predicates where some could be re-written in the
     * {@code executablePredicates} list if they are not related to the Tags
     * property.
     * @param executablePredicates The predicates that are not for filtering by the
     * Tags property are put in this list, as they can be directly executed against
     * the underlying provider.
     * @return A collection with the predicates for the Tags property.
     */
    private static Collection<PropertyPredicate> getTagsPredicates(
            List<PropertyPredicate> predicates,
            List<PropertyPredicate> executablePredicates) {
        assert predicates != null;
        assert executablePredicates != null;

        Collection<PropertyPredicate> tagsPredicates = new ArrayList<>();
        for (PropertyPredicate predicate : predicates) {
            // Each predicate lands in exactly one of the two lists.
            if (isSupportedTagsProperty(predicate.getProperty())) {
                tagsPredicates.add(predicate);
            } else {
                executablePredicates.add(predicate);
            }
        }
        return tagsPredicates;
    }

    /**
     * Checks whether a query contains predicates that should be handled by
     * the {@link VapiTagsFilteringDataProvider} or not.
     */
    private static boolean needsFilteringBackCompat(Query query) {
        assert query != null;

        Filter filter = query.getFilter();
        if (filter == null) {
            return false;
        }
        List<PropertyPredicate> predicates = filter.getCriteria();
        for (PropertyPredicate predicate : predicates) {
            if (isSupportedTagsProperty(predicate.getProperty())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if property is supported by the back compat layer.
     */
    private static boolean isSupportedTagsProperty(String property) {
        assert property != null;

        return property.equals(LIBRARY_MODEL_TAGS)
                || property.equals(ITEM_MODEL_TAGS);
    }

    /**
     * Checks that the predicates for the Tags property use supported
     * operators and throws otherwise.
     * @param predicates Predicates that will be validated for the Tags property.
     */
    private static void validateTagsPredicates(List<PropertyPredicate> predicates) {
        assert predicates != null;

        for (PropertyPredicate predicate : predicates) {
            // Validate only predicates related to tags
            if (predicate.getProperty().endsWith(TAGS)) {
                PropertyPredicate.ComparisonOperator operator = predicate.getOperator();
                PropertyPredicate.ArrayOperator arrayOperator = predicate.getArrayOperator();
                if (!areOperatorsSupported(predicate.getOperator(),
                        predicate.getArrayOperator())) {
                    throw new IllegalArgumentException(
                            String.format("Unable to filter by property %s with "
                                    + "comparison operator %s and array operator %s.",
                                    predicate.getProperty(), operator, arrayOperator));
                }
            }
        }
    }

    /**
     * Validates whether a specific operator is supported.
     * @param operator A vAPI comparison operator.
     * @param arrayOperator A vAPI array operator.
     * @return {@code true} if this operator is supported, otherwise {@code false}.
     */
    private static boolean areOperatorsSupported(PropertyPredicate.ComparisonOperator operator,
            PropertyPredicate.ArrayOperator arrayOperator) {
        // Only two forms are accepted: EQUAL with ANY, where some tag equals the value, and
        // NOT_EQUAL with ALL, where no tag equals the value.
        if (PropertyPredicate.ComparisonOperator.EQUAL.equals(operator) &&
                PropertyPredicate.ArrayOperator.ANY.equals(arrayOperator)) {
            return true;
        }
        if (PropertyPredicate.ComparisonOperator.NOT_EQUAL.equals(operator) &&
                PropertyPredicate.ArrayOperator.ALL.equals(arrayOperator)) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Delegates so that this wrapper is described as the provider it wraps.
        return _provider.toString();
    }
}
