/*
 * Wraps a data provider so that equality filters on the library and item model tags properties are
 * answered here rather than by the wrapped provider. Queries without such a predicate pass
 * straight through. Otherwise the tags predicates are removed from the filter and the rest runs
 * unpaged. TagsFilteringProvider resolves the tags predicates to matching keys through the tag
 * association provider, and rows are kept by key before the original limit and offset are applied.
 * getSchema adds both tags properties to a non-empty wrapped schema.
 */
package com.vmware.cis.data.internal.adapters.vapi.impl;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.adapters.property.BackCompatProvidersContext;
import com.vmware.cis.data.internal.adapters.property.TagsFilteringProvider;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.internal.provider.util.SchemaUtil;
import com.vmware.cis.data.internal.util.QueryCopy;
import com.vmware.cis.data.provider.DataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class VapiTagsFilteringDataProvider implements DataProvider {

    private static final String TAGS = "tags";
    private static final String LIBRARY_MODEL_TAGS = "com.vmware.content.LibraryModel/tags";
    private static final String ITEM_MODEL_TAGS = "com.vmware.content.library.ItemModel/tags";

    private final DataProvider _provider;
    private final DataProvider _tagAssociationDataProvider;
    /**
     * One instance per wrapper supplies both the tags schema entry and the key lookup.
     */
    private final TagsFilteringProvider _tagsFilteringProvider;

    public VapiTagsFilteringDataProvider(DataProvider provider,
            DataProvider tagAssociationDataProvider) {
        assert provider != null;
        this._provider = provider;
        this._tagAssociationDataProvider = tagAssociationDataProvider;
        this._tagsFilteringProvider = new TagsFilteringProvider();
    }

    @Override
    public ResultSet executeQuery(Query query) {
        assert query != null;
        if (!needsFilteringBackCompat(query)) {
            return _provider.executeQuery(query);
        }

        // createRawQuery fills this collection as a side effect, so it must exist before that call
        // and is read only afterwards.
        Collection<PropertyPredicate> tagsPredicates = new ArrayList<>();
        Query rawQuery = createRawQuery(query, tagsPredicates);
        ResultSet resultSet = _provider.executeQuery(rawQuery);
        resultSet = applyTagsFilteringBackCompat(query, resultSet, tagsPredicates);
        return resultSet;
    }

    @Override
    public QuerySchema getSchema() {
        QuerySchema baseSchema = _provider.getSchema();
        // A schema with no models is returned unchanged, so the tags properties are only
        // advertised alongside existing models.
        if (baseSchema.getModels().isEmpty()) {
            return baseSchema;
        }
        QuerySchema tagsFilteringSchema = getTagsSchema(_tagsFilteringProvider);
        return SchemaUtil.merge(tagsFilteringSchema, baseSchema);
    }

    private static QuerySchema getTagsSchema(TagsFilteringProvider tagsFilteringProvider) {
        QuerySchema.PropertyInfo propertyInfo = tagsFilteringProvider.getPropertyInfo();
        Map<String, QuerySchema.PropertyInfo> properties = new HashMap<>();
        // Both tags properties share the same PropertyInfo.
        properties.put(ITEM_MODEL_TAGS, propertyInfo);
        properties.put(LIBRARY_MODEL_TAGS, propertyInfo);
        return QuerySchema.forProperties(properties);
    }

    private static Query createRawQuery(Query query,
            Collection<PropertyPredicate> tagsPredicates) {
        assert query != null;
        assert tagsPredicates != null;

        // Limit and offset are removed because rows are dropped after the fetch; paging first
        // could cut rows that the tags filter keeps.
        Query.Builder builder = QueryCopy.copy(query)
                .where(adaptFilter(query.getFilter(), tagsPredicates))
                .limit(-1)
                .offset(0);

        // needsFilteringBackCompat already found a tags predicate, so adaptFilter has moved at
        // least one here.
        assert !tagsPredicates.isEmpty();
        return builder.build();
    }

    private static Filter adaptFilter(Filter filter,
            Collection<PropertyPredicate> tagsPredicates) {
        assert tagsPredicates != null;
        assert filter != null;

        List<PropertyPredicate> executablePredicates = new ArrayList<>();

        List<PropertyPredicate> predicates = filter.getCriteria();
        for (PropertyPredicate predicate : predicates) {
            if (isSupportedTagsProperty(predicate.getProperty())) {
                // With assertions disabled, a tags predicate with any operator is still moved to
                // tagsPredicates.
                assert predicate.getOperator()
                        .equals(PropertyPredicate.ComparisonOperator.EQUAL);
                tagsPredicates.add(predicate);
            } else {
                executablePredicates.add(predicate);
            }
        }

        // Returning null leaves the raw query unfiltered. E.g. [tags = t1 AND name = x] yields
        // tagsPredicates [tags = t1] and a filter of just name = x under the same AND.
        if (executablePredicates.isEmpty()) {
            return null;
        }

        return new Filter(executablePredicates, filter.getOperator());
    }

    private static boolean needsFilteringBackCompat(Query query) {
        assert query != null;

        Filter filter = query.getFilter();
        if (filter == null) {
            return false;
        }

        List<PropertyPredicate> predicates = filter.getCriteria();
        for (PropertyPredicate predicate : predicates) {
            if (VapiTagsFilteringDataProvider.isSupportedTagsProperty(predicate.getProperty())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSupportedTagsProperty(String property) {
        assert property != null;
        return property.equals(LIBRARY_MODEL_TAGS)
                ||  property.equals(ITEM_MODEL_TAGS);
    }

    private ResultSet applyTagsFilteringBackCompat(
            Query query,
            ResultSet resultSet,
            Collection<PropertyPredicate> tagsPredicates) {
        assert query != null;
        assert resultSet != null;
        assert tagsPredicates != null;
        assert !tagsPredicates.isEmpty();

        BackCompatProvidersContext dataProviders =
                new BackCompatProvidersContext(
                    null,
                    _tagAssociationDataProvider,
                    null
                );

        // The original operator also decides how several tags predicates combine inside fetchKeys.
        LogicalOperator logicalOperator = query.getFilter().getOperator();
        Collection<Object> keysToInclude =
                _tagsFilteringProvider.fetchKeys(tagsPredicates, logicalOperator, dataProviders);

        // With OR, rows matching the other predicates are kept as well, so all rows are fetched.
        if (logicalOperator == LogicalOperator.OR
                && tagsPredicates.size() < query.getFilter().getCriteria().size()) {
            // The keys go into a new set so that keys of raw rows, which matched the non-tags
            // predicates, can be added. E.g. tags = t1 OR name = x keeps keys tagged t1 plus keys
            // whose name is x.
            keysToInclude = new HashSet<>(keysToInclude);
            for (ResourceItem item : resultSet.getItems()) {
                keysToInclude.add(item.getKey());
            }
            // Rows matched only by tags may fail the other predicates and be absent from the raw
            // result, so every row is fetched again without a filter.
            resultSet = _provider.executeQuery(
                    QueryCopy.copy(query).where(null).limit(-1).offset(0).build());
        }

        // With no matching keys, an empty result for the query is returned without joining.
        if (keysToInclude.isEmpty()) {
            return ResultSetUtil.emptyResult(query);
        }

        resultSet = join(resultSet, keysToInclude);
        // Paging runs after the join, so limit and offset count only the rows that passed the tags
        // filter.
        return ResultSetUtil.applyLimitAndOffset(resultSet, query.getLimit(), query.getOffset());
    }

    /**
     * Keeps rows whose key is in keysToInclude, in result order. The total count is reset to the
     * number kept, and only when the source result carried a total count.
     */
    private static ResultSet join(ResultSet resultSet, Collection<Object> keysToInclude) {
        assert resultSet != null;
        assert keysToInclude != null;

        final ResultSet.Builder builder = ResultSet.Builder
                .properties(resultSet.getProperties());

        int cnt = 0;
        final List<ResourceItem> items = resultSet.getItems();
        for (ResourceItem item : items) {
            if (keysToInclude.contains(item.getKey())) {
                ++cnt;
                builder.item(item.getKey(), item.getPropertyValues());
            }
        }

        if (resultSet.getTotalCount() != null) {
            builder.totalCount(cnt);
        }
        return builder.build();
    }

    @Override
    public String toString() {
        // The wrapper describes itself as the wrapped provider.
        return _provider.toString();
    }
}
