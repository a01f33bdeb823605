/*
 * Wraps another provider, removes NOT_IN predicates on the model key from the filter before
 * delegating, and then drops the excluded keys itself. The inner query runs without paging or a
 * total count, so the exclusion sees every matching item. The count, the limit and the offset are
 * then applied to the remaining items. Queries without such predicates pass through unchanged, and
 * so does the schema.
 */
package com.vmware.cis.data.internal.adapters.vmomi.impl;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.PropertyPredicate.ComparisonOperator;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.adapters.federation.RouterUtils;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.internal.util.PropertyUtil;
import com.vmware.cis.data.provider.DataProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Data provider decorator which adds support for NOT_IN predicates on the model key, in a
 * conjunction (or alone): the query runs without them and the excluded keys are left out of
 * the result, which is then counted and paged.
 */
public final class NotInSupportDataProvider implements DataProvider {

   private final DataProvider _provider;

   public NotInSupportDataProvider(DataProvider provider) {
      assert provider != null;
      _provider = provider;
   }

   @Override
   public ResultSet executeQuery(Query query) {
      Filter filter = query.getFilter();
      if (filter == null) {
         return _provider.executeQuery(query);
      }
      Set<Object> excludedKeys = null;
      List<PropertyPredicate> criteria = new ArrayList<>();
      for (PropertyPredicate predicate : filter.getCriteria()) {
         if (predicate.getOperator() == ComparisonOperator.NOT_IN
               && PropertyUtil.isModelKey(predicate.getProperty())) {
            Set<Object> keys = new HashSet<>(RouterUtils.toCollection(predicate.getComparableValue()));
            // Several such predicates are merged: with AND the excluded sets are joined, with OR
            // only keys found in every set are excluded. Example: NOT_IN {a, b} and NOT_IN {b, c}
            // exclude {a, b, c} with AND but only {b} with OR.
            if (excludedKeys == null) {
               excludedKeys = keys;
            } else if (filter.getOperator() == LogicalOperator.OR) {
               excludedKeys.retainAll(keys);
            } else {
               excludedKeys.addAll(keys);
            }
         } else {
            criteria.add(predicate);
         }
      }
      if (excludedKeys == null) {
         return _provider.executeQuery(query);
      }
      // With OR, the other predicates could let in items that a NOT_IN excludes, and dropping keys
      // after the query can't express that, so this mix is rejected.
      if (filter.getOperator() == LogicalOperator.OR && !criteria.isEmpty()) {
         throw new IllegalArgumentException(
               "NOT_IN on the model key is supported only in a conjunction: " + filter);
      }

      // Paging and the total count are turned off because items are removed afterwards; paging in
      // the provider would give short pages and a wrong count.
      Query withoutNotIn = Query.Builder.copy(RouterUtils.replaceCriteria(query, criteria))
            .offset(0).limit(-1).withTotalCount(false).build();
      ResultSet result = _provider.executeQuery(withoutNotIn);

      ResultSet.Builder builder = ResultSet.Builder.properties(query.getProperties());
      int count = 0;
      for (ResourceItem item : result.getItems()) {
         if (!excludedKeys.contains(item.getKey())) {
            builder.item(item.getKey(), item.getPropertyValues());
            count++;
         }
      }
      // The count is taken after the exclusion and before paging, so it is the total of all
      // matching items.
      if (query.getWithTotalCount()) {
         builder.totalCount(count);
      }
      return ResultSetUtil.applyLimitAndOffset(builder.build(), query.getLimit(), query.getOffset());
   }

   @Override
   public QuerySchema getSchema() {
      return _provider.getSchema();
   }

   @Override
   public String toString() {
      return _provider.toString();
   }
}
