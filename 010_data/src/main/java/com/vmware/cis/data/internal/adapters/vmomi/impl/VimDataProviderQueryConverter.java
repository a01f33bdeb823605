/*
 * Translates data-service Query objects into the vim.dp QuerySpec format. Each query becomes one
 * spec that carries the resolved resource model, filter, offset, limit, properties and sort
 * criteria. A predicate whose comparable value is itself a Query is converted recursively: the
 * sub-query's spec is appended to the same output list, and the predicate points to it with a
 * "@index/property" reference. Because a query converts its filter before appending itself, every
 * sub-query spec comes before the spec that references it. Comparable values go through the
 * VmomiPropertyValueConverter, and values it cannot convert cause predicates, or whole filters, to
 * be dropped by the rules below.
 */
package com.vmware.cis.data.internal.adapters.vmomi.impl;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiPropertyValueConverter;
import com.vmware.cis.data.internal.adapters.vmomi.util.VmomiProperty;
import com.vmware.cis.data.internal.provider.ext.aggregated.AggregatedModelLookup;
import com.vmware.cis.data.internal.provider.util.filter.KeyPredicateMerger;
import com.vmware.cis.data.internal.util.PropertyUtil;
import com.vmware.vim.binding.vim.dp.PropertyPredicate;
import com.vmware.vim.binding.vim.dp.QuerySpec;
import com.vmware.vim.binding.vim.dp.SortCriterion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Converts a query from Data proxy to the data provider query format.
 */
final class VimDataProviderQueryConverter {

   /**
    * Joins the child models of an aggregated model. For example, children A and B give the
    * resource model string "A|B".
    */
   private static final char MODEL_SEPARATOR = '|';

   private final VmomiPropertyValueConverter _propertyValueConverter;

   private final AggregatedModelLookup       _aggregatedModelLookup;

   VimDataProviderQueryConverter(VmomiPropertyValueConverter propertyValueConverter,
                                 AggregatedModelLookup aggregatedModelLookup) {
      assert propertyValueConverter != null;
      assert aggregatedModelLookup != null;

      _propertyValueConverter = propertyValueConverter;
      _aggregatedModelLookup = aggregatedModelLookup;
   }

   /**
    * Converts batch of data proxy queries into DataProvider queries.
    * @param batch
    *           Data proxy queries.
    * @return DataProvider queries.
    */
   QuerySpec[] convertQueries(Collection<Query> batch) {
      assert batch != null;

      // Specs accumulate in the order they are appended, so the array can be longer than the
      // batch. For example, one query with one sub-query yields [sub-query spec, query spec].
      // Positions in the result therefore do not match positions in the batch.
      final List<QuerySpec> querySpecs = new ArrayList<>();
      for (Query query : batch) {
         // Top-level queries are converted with isSubQuery false, so they keep their requested
         // properties.
         addConvertedQuery(query, querySpecs, false);
      }

      return querySpecs.toArray(new QuerySpec[0]);
   }

   /**
    * Appends the spec for one query after any specs for its sub-queries. A merge failure or an
    * unconvertible filter throws IllegalArgumentException.
    */
   private void addConvertedQuery(Query query,
                                  List<QuerySpec> convertedQueries,
                                  boolean isSubQuery) {
      assert query != null;
      assert convertedQueries != null;

      // Key predicates are merged first. A null result means the merged query is contradictory or
      // unusable, so conversion stops there.
      query = KeyPredicateMerger.mergeKeyPredicates(query);
      if (query == null) throw new IllegalArgumentException("Invalid query");

      // Names are escaped before the resource model is resolved and the filter is converted, so
      // the converted predicates see the escaped values.
      query = NamePropertyValueConverter.escapeNamesInFilter(query);
      String resourceModel = getQueryResourceModel(query, _aggregatedModelLookup);

      QuerySpec vmomiQuery = new QuerySpec();
      vmomiQuery.setResourceModel(resourceModel);
      Filter filter = query.getFilter();
      if (filter != null) {
         // Converting the filter may append sub-query specs to convertedQueries. This is why those
         // specs get lower indexes than the spec built here.
         com.vmware.vim.binding.vim.dp.Filter vmomiFilter = convertFilter(filter, convertedQueries);
         // Null means some predicate could not be converted under a non-OR operator, or that no
         // predicate at all could be converted.
         if (vmomiFilter == null) throw new IllegalArgumentException("Invalid filter");
         vmomiQuery.setFilter(vmomiFilter);
      }

      // An offset of 0 and any negative limit are sent as null, which leaves those fields unset on
      // the spec.
      vmomiQuery.setOffset(convertOffset(query));
      vmomiQuery.setLimit(convertLimit(query));
      vmomiQuery.setReturnTotalCount(query.getWithTotalCount());

      // A limit of 0 means only the count is wanted. The requested properties and sort criteria
      // are ignored, and the spec asks only for @modelKey with a stub sort on it. This also
      // applies to sub-queries with a limit of 0.
      if (query.getLimit() == 0) {
         vmomiQuery.setProperties(new String[] { "@modelKey" });
         vmomiQuery.setSortCriteria(new SortCriterion[] { stubSortForTotalCountQuery() });
      } else {
         // Sub-queries are sent without properties
         final String[] convertedProperties = isSubQuery ? null : convertProperties(query.getProperties());
         vmomiQuery.setProperties(convertedProperties);
         // Sort criteria are converted for sub-queries as well, even though their properties are
         // omitted.
         vmomiQuery.setSortCriteria(convertSortCriteria(query.getSortCriteria()));
      }

      // The spec is added only after its filter is converted, which keeps sub-query indexes valid.
      convertedQueries.add(vmomiQuery);
   }

   /**
    * Uses the query's single resource model. If the lookup reports child models, they replace it,
    * joined in the set's iteration order. A plain model has no children and passes through
    * unchanged.
    */
   private static String getQueryResourceModel(
         Query query,
         AggregatedModelLookup aggregatedModelLookup) {
      assert query.getResourceModels().size() <= 1;
      assert aggregatedModelLookup != null;

      final String resourceModel = query.getResourceModels().iterator().next();
      final Set<String> childModels = aggregatedModelLookup.getChildrenOfAggregatedModel(resourceModel);
      if (childModels.isEmpty()) {
         return resourceModel;
      } else {
         return StringUtils.join(childModels, MODEL_SEPARATOR);
      }
   }

   private com.vmware.vim.binding.vim.dp.Filter convertFilter(
         Filter filter,
         List<QuerySpec> convertedQueries) {
      assert filter != null;
      assert convertedQueries != null;

      // The operator is stored by enum name, so AND becomes "And" and OR becomes "Or".
      com.vmware.vim.binding.vim.dp.Filter vmomiFilter = new com.vmware.vim.binding.vim.dp.Filter();
      vmomiFilter.setOperator(convertLogicalOperator(filter.getOperator()).name());
      // The filter's operator is passed along because it decides whether an unconvertible
      // predicate is skipped or rejects the whole filter.
      PropertyPredicate[] vmomiPredicates = convertPropertyPredicates(
            filter.getCriteria(), filter.getOperator(), convertedQueries);
      if (vmomiPredicates == null) {
         return null;
      }
      vmomiFilter.setCriteria(vmomiPredicates);

      return vmomiFilter;
   }

   private static com.vmware.vim.binding.vim.dp.Filter.LogicalOperator convertLogicalOperator(
         LogicalOperator operator) {
      assert operator != null;

      // Only AND and OR are mapped; any other value throws IllegalArgumentException.
      switch (operator) {
         case AND:
            return com.vmware.vim.binding.vim.dp.Filter.LogicalOperator.And;
         case OR:
            return com.vmware.vim.binding.vim.dp.Filter.LogicalOperator.Or;
         default:
            throw new IllegalArgumentException(
                  String.format("Unsupported logical operator: '%s'", operator.name()));
      }
   }

   /**
    * For example, given predicates [a, b] where b cannot be converted: with OR the result is [a],
    * while with AND the result is null.
    */
   private PropertyPredicate[] convertPropertyPredicates(
         List<com.vmware.cis.data.api.PropertyPredicate> predicates,
         LogicalOperator operator, List<QuerySpec> convertedQueries) {
      assert predicates != null;
      assert predicates.size() > 0;
      assert convertedQueries != null;

      List<PropertyPredicate> vmomiPredicates = new ArrayList<>();
      for (com.vmware.cis.data.api.PropertyPredicate predicate : predicates) {
         PropertyPredicate vmomiPredicate = convertPropertyPredicate(predicate, convertedQueries);
         if (vmomiPredicate != null) {
            vmomiPredicates.add(vmomiPredicate);
         } else if (!LogicalOperator.OR.equals(operator)) {
            // Unless the operator is 'or', a predicate that cannot be converted
            // makes the whole filter invalid. A filter with no converted predicates
            // is invalid as well.
            return null;
         }
      }
      return vmomiPredicates.isEmpty()
         ? null
         : vmomiPredicates.toArray(new PropertyPredicate[vmomiPredicates.size()]);
   }

   private PropertyPredicate convertPropertyPredicate(
         com.vmware.cis.data.api.PropertyPredicate predicate,
         List<QuerySpec> convertedQueries) {
      assert predicate != null;
      assert predicate.getComparableValue() != null;
      assert convertedQueries != null;

      String property = predicate.getProperty();
      Object comparableValue = predicate.getComparableValue();
      com.vmware.cis.data.api.PropertyPredicate.ComparisonOperator operator = predicate.getOperator();

      PropertyPredicate vmomiPredicate  = new PropertyPredicate();
      // Property names are mapped through VmomiProperty, the same mapping used for properties and
      // sort criteria.
      vmomiPredicate.setProperty(convertProperty(property));
      // Null is sent for any array operator other than ANY and ALL, including a null one.
      vmomiPredicate.setArrayOperator(convertArrayOperator(predicate.getArrayOperator()));
      vmomiPredicate.setOperator(convertComparisonOperator(operator).name());
      // A Query value becomes a reference to a sub-query spec instead of a literal value.
      if (comparableValue instanceof Query) {
         Query subQuery = (Query) comparableValue;
         String queryIndex = convertToQueryIndex(subQuery, convertedQueries);
         vmomiPredicate.setComparableQueryIndex(queryIndex);
      } else if (com.vmware.cis.data.api.PropertyPredicate.ComparisonOperator.IN.equals(predicate.getOperator())
                 || com.vmware.cis.data.api.PropertyPredicate.ComparisonOperator.NOT_IN.equals(predicate.getOperator())) {
         // For IN and NOT_IN the value is treated as a collection. Elements that cannot be
         // converted are dropped, and if every element fails the predicate is dropped.
         Object[] compList = convertComparableCollection(property, comparableValue);
         if (compList == null) {
            // None of the elements could be converted
            return null;
         }
         vmomiPredicate.setComparableList(compList);
      } else  {
         // Any other operator compares against a single value. A null from the converter means
         // that value cannot be expressed, so the predicate is dropped.
         Object compValue = _propertyValueConverter.toVmomiComparableValue(property, comparableValue);
         if (compValue == null) {
            // The value could not be converted
            return null;
         }
         vmomiPredicate.setComparableValue(compValue);
      }
      // The ignore-case flag is sent only when it is true; a false value leaves the field null.
      vmomiPredicate.setIgnoreCase(predicate.isIgnoreCase()? Boolean.TRUE: null);

      return vmomiPredicate;
   }

   private String convertToQueryIndex(Query subQuery, List<QuerySpec> convertedQueries) {
      assert subQuery != null;
      assert convertedQueries != null;

      final String property = subQuery.getProperties().get(0);
      addConvertedQuery(subQuery, convertedQueries, true);
      final int subQueryIndex = convertedQueries.size() - 1;
      return "@" + subQueryIndex + '/' + convertProperty(property);
   }

   /**
    * ANY maps to AnyElement and ALL maps to AllElements, each by its string form.
    */
   private static String convertArrayOperator(
         com.vmware.cis.data.api.PropertyPredicate.ArrayOperator arrayOperator) {
      if (com.vmware.cis.data.api.PropertyPredicate.ArrayOperator.ANY.equals(arrayOperator)) {
         return PropertyPredicate.ArrayOperator.AnyElement.toString();
      } else if (com.vmware.cis.data.api.PropertyPredicate.ArrayOperator.ALL.equals(arrayOperator)) {
         return PropertyPredicate.ArrayOperator.AllElements.toString();
      } else return null;
   }

   private static PropertyPredicate.ComparisonOperator convertComparisonOperator(
         com.vmware.cis.data.api.PropertyPredicate.ComparisonOperator operator) {
      assert operator != null;

      // Each data-service operator maps one-to-one to the vim.dp operator; an unknown value throws
      // IllegalArgumentException.
      switch (operator) {
         case EQUAL:
            return PropertyPredicate.ComparisonOperator.Equal;
         case NOT_EQUAL:
            return PropertyPredicate.ComparisonOperator.NotEqual;
         case GREATER:
            return PropertyPredicate.ComparisonOperator.Greater;
         case GREATER_OR_EQUAL:
            return PropertyPredicate.ComparisonOperator.GreaterOrEqual;
         case LESS:
            return PropertyPredicate.ComparisonOperator.Less;
         case LESS_OR_EQUAL:
            return PropertyPredicate.ComparisonOperator.LessOrEqual;
         case IN:
            return PropertyPredicate.ComparisonOperator.In;
         case NOT_IN:
            return PropertyPredicate.ComparisonOperator.NotIn;
         case LIKE:
            return PropertyPredicate.ComparisonOperator.Like;
         case NOT_LIKE:
            return PropertyPredicate.ComparisonOperator.NotLike;
         case UNSET:
            return PropertyPredicate.ComparisonOperator.Unset;
         default:
            throw new IllegalArgumentException(
                  String.format("Unsupported comparison operator: '%s'", operator.name()));
      }
   }

   /**
    * Converts each element separately. For example, if the converter returns null for one of three
    * elements, the result holds the other two in their original order. Null is returned only when
    * no element converts.
    */
   private Object[] convertComparableCollection(String property, Object comparableValue) {
      assert comparableValue instanceof Collection<?>;
      Collection<?> comparableCollection = (Collection<?>) comparableValue;
      assert comparableCollection.size() > 0;

      List<Object> vmomiComparableList = new ArrayList<>();
      for (Object comparableElement : comparableCollection) {
         Object compValue = _propertyValueConverter.toVmomiComparableValue(property, comparableElement);
         if (compValue == null) continue;
         vmomiComparableList.add(compValue);
      }

      return vmomiComparableList.isEmpty()
                 ? null
                 : vmomiComparableList.toArray(new Object[vmomiComparableList.size()]);
   }

   /**
    * Converts the requested properties. The result contains the '@modelKey'
    * property exactly once, adding it if it was not requested.
    */
   private static String[] convertProperties(List<String> properties) {
      assert properties != null;

      // Each property is converted in request order. Only the first converted property that is a
      // model key is kept. For example, ["name", "@modelKey", "@modelKey"] gives ["name",
      // "@modelKey"].
      final List<String> vmomiProperties = new ArrayList<>(properties.size());
      boolean includedModelKey = false; // should include at most 1 model key
      for (String property : properties) {
         String vmomiProperty = convertProperty(property);
         if (PropertyUtil.isModelKey(vmomiProperty)) {
            if (includedModelKey) {
               continue;
            } else {
               includedModelKey = true;
            }
         }

         vmomiProperties.add(vmomiProperty);
      }
      // When no requested property is a model key, @modelKey is appended at the end. For example,
      // ["name"] gives ["name", "@modelKey"].
      if (!includedModelKey) {
         vmomiProperties.add("@modelKey");
      }
      return vmomiProperties.toArray(new String[vmomiProperties.size()]);
   }

   /**
    * This is the one place where property names are translated for predicates, sub-query
    * references, requested properties and sort criteria.
    */
   private static String convertProperty(String property) {
      return VmomiProperty.toVmomiProperty(property);
   }

   private static SortCriterion[] convertSortCriteria(
         List<com.vmware.cis.data.api.SortCriterion> criteria) {
      assert criteria != null;

      if (criteria.isEmpty()) {
         return null;
      }

      // Type criteria are removed while the order of the rest is kept. For example, [type asc,
      // name desc] becomes [name desc].
      criteria = excludeSortByType(criteria);

      /* When we have only a type sort criteria( [{type: asc}] ) return sort criteria with stub name. */
      if (criteria.isEmpty()) {
         // The stub sort keeps a sort present after every criterion was removed. For example,
         // [type asc] alone becomes a sort on @modelKey.
         return new SortCriterion[] { stubSortForTotalCountQuery() };
      }

      SortCriterion[] vmomiSortCriteria = new SortCriterion[criteria.size()];
      int i = 0;
      for (com.vmware.cis.data.api.SortCriterion criterion : criteria) {
         vmomiSortCriteria[i++] = convertSortCriterion(criterion);
      }
      return vmomiSortCriteria;
   }

   private static List<com.vmware.cis.data.api.SortCriterion> excludeSortByType(
         List<com.vmware.cis.data.api.SortCriterion> criteria) {
      List<com.vmware.cis.data.api.SortCriterion> filteredSortingCriteria = new ArrayList<>(criteria.size());
      for (com.vmware.cis.data.api.SortCriterion criterion : criteria) {
         if (PropertyUtil.isType(criterion.getProperty())) {
            continue;
         }
         filteredSortingCriteria.add(criterion);
      }
      return filteredSortingCriteria;
   }

   private static SortCriterion convertSortCriterion(
         com.vmware.cis.data.api.SortCriterion criterion) {
      assert criterion != null;
      assert criterion.getProperty() != null && criterion.getProperty().length() > 0;
      assert criterion.getSortDirection() != null;

      // The direction is stored by enum name, such as "Ascending".
      SortCriterion vmomiSort = new SortCriterion();
      vmomiSort.setProperty(convertProperty(criterion.getProperty()));
      vmomiSort.setSortDirection(convertSortDirection(criterion.getSortDirection()).name());
      // As with predicates, ignoreCase is sent only when it is true and otherwise left null.
      vmomiSort.setIgnoreCase(criterion.isIgnoreCase() ? Boolean.TRUE : null);

      return vmomiSort;
   }

   private static SortCriterion.SortDirection convertSortDirection(
         com.vmware.cis.data.api.SortCriterion.SortDirection sortDirection) {
      assert sortDirection != null;

      // Only ASCENDING and DESCENDING are mapped; anything else throws IllegalArgumentException.
      switch (sortDirection) {
         case ASCENDING:
            return SortCriterion.SortDirection.Ascending;
         case DESCENDING:
            return SortCriterion.SortDirection.Descending;
         default:
            throw new IllegalArgumentException(
                  String.format("Unsupported sort direction: '%s'", sortDirection.name()));
      }
   }

   private static Integer convertOffset(Query query) {
      assert query.getOffset() >= 0;

      final int offset = query.getOffset();
      // For example, an offset of 0 gives null, which omits the field, and an offset of 20 gives
      // 20.
      if (offset == 0) return null;

      // A non-zero offset is expected to come with sort criteria.
      assert query.getSortCriteria() != null;
      assert query.getSortCriteria().size() > 0;

      return offset;
   }

   private static Integer convertLimit(Query query) {
      final int limit = query.getLimit();
      // A negative limit means no limit and gives null. A limit of 0 is kept because it marks a
      // count-only query.
      if (limit < 0) return null;

      // A positive limit is expected to come with sort criteria.
      assert query.getSortCriteria() != null;
      // A limit of 0 is exempt from the sort requirement, because count-only queries get the stub
      // sort instead.
      assert (query.getLimit() == 0) || (query.getSortCriteria().size() > 0);

      return limit;
   }

   private static SortCriterion stubSortForTotalCountQuery() {
      SortCriterion sortCriterion = new SortCriterion();
      sortCriterion.setProperty("@modelKey");
      return sortCriterion;
   }
}
