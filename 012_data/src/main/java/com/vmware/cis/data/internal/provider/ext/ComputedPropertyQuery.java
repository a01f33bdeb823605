package com.vmware.cis.data.internal.provider.ext;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.api.SortCriterion;
import com.vmware.cis.data.internal.provider.QueryClauseAnalyzer;
import com.vmware.cis.data.internal.provider.merge.DefaultItemComparator;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.internal.provider.util.filter.FilterEvaluator;
import com.vmware.cis.data.provider.DataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Runs a query some of whose properties an extension computes from other
 * properties (its "computed" properties) instead of the provider below.
 *
 * <p>The provider below gets the query with the computed properties replaced
 * by their source properties. When a computed property is only selected, the
 * provider still filters, sorts and pages. When one is filtered on (in an AND
 * filter only those criteria; in an OR filter the whole filter) or sorted on,
 * the provider returns every candidate and the filter, the sort, the total
 * count and the page are applied here.
 */
public final class ComputedPropertyQuery {

   /**
    * Computes the values of computed properties.
    */
   public interface Computation {

      /**
       * @return the properties the provider below must return to compute the
       *         property; may be empty (the item key is always there)
       */
      Collection<String> getSourceProperties(String computedProperty);

      /**
       * @return for each computed property, its values for the items of the
       *         base result, in item order
       */
      Map<String, List<Object>> compute(Collection<String> computedProperties,
            ResultSet baseResult);
   }

   private ComputedPropertyQuery() {
   }

   public static ResultSet execute(DataProvider provider, Query query,
         Predicate<String> isComputed, Computation computation) {
      Set<String> referenced = QueryClauseAnalyzer.getReferencedProperties(query);
      Filter filter = query.getFilter();
      Set<String> computed = new LinkedHashSet<>();
      for (String property : referenced) {
         if (isComputed.test(property)) {
            computed.add(property);
         }
      }
      if (computed.isEmpty()) {
         return provider.executeQuery(query);
      }

      Filter baseFilter = filter;
      Filter memoryFilter = null;
      if (filter != null && hasComputed(filter, isComputed)) {
         if (filter.getOperator() == LogicalOperator.AND) {
            List<PropertyPredicate> base = new ArrayList<>();
            List<PropertyPredicate> memory = new ArrayList<>();
            for (PropertyPredicate p : filter.getCriteria()) {
               (isComputed.test(p.getProperty()) ? memory : base).add(p);
            }
            baseFilter = base.isEmpty() ? null : new Filter(base, LogicalOperator.AND);
            memoryFilter = new Filter(memory, LogicalOperator.AND);
         } else {
            baseFilter = null;
            memoryFilter = filter;
         }
      }
      boolean memorySort = false;
      for (SortCriterion s : query.getSortCriteria()) {
         memorySort |= isComputed.test(s.getProperty());
      }
      boolean inMemory = memorySort || memoryFilter != null;

      // Properties the rows built here hold: what is selected, filtered and sorted here.
      Set<String> rowProperties = new LinkedHashSet<>(query.getProperties());
      if (memoryFilter != null) {
         for (PropertyPredicate p : memoryFilter.getCriteria()) {
            rowProperties.add(p.getProperty());
         }
      }
      if (inMemory) {
         for (SortCriterion s : query.getSortCriteria()) {
            rowProperties.add(s.getProperty());
         }
      }
      Set<String> baseSelect = new LinkedHashSet<>();
      for (String property : rowProperties) {
         if (isComputed.test(property)) {
            baseSelect.addAll(computation.getSourceProperties(property));
         } else {
            baseSelect.add(property);
         }
      }
      Query.Builder builder = Query.Builder.copyAndSelect(query, baseSelect).where(baseFilter);
      if (inMemory) {
         builder.orderBy(memorySort ? null : query.getSortCriteria())
               .limit(-1).offset(0).withTotalCount(false);
      }
      ResultSet base = provider.executeQuery(builder.build());

      List<String> rowList = new ArrayList<>(rowProperties);
      List<String> computedInRow = new ArrayList<>();
      for (String property : rowList) {
         if (isComputed.test(property)) {
            computedInRow.add(property);
         }
      }
      Map<String, List<Object>> computedValues = computation.compute(computedInRow, base);
      ResultSet.Builder rows = ResultSet.Builder.properties(rowList);
      List<ResourceItem> baseItems = base.getItems();
      for (int i = 0; i < baseItems.size(); i++) {
         ResourceItem item = baseItems.get(i);
         List<Object> values = new ArrayList<>(rowList.size());
         for (String property : rowList) {
            values.add(isComputed.test(property) ? computedValues.get(property).get(i)
                  : item.get(base.getProperties().indexOf(property)));
         }
         rows.item(item.getKey(), values);
      }
      List<ResourceItem> items = new ArrayList<>(rows.build().getItems());
      Integer totalCount = base.getTotalCount();
      if (inMemory) {
         if (memoryFilter != null) {
            List<ResourceItem> matching = new ArrayList<>();
            for (ResourceItem item : items) {
               if (FilterEvaluator.matches(memoryFilter, rowList, item)) {
                  matching.add(item);
               }
            }
            items = matching;
         }
         if (memorySort) {
            items.sort(new DefaultItemComparator(rowList, query.getSortCriteria()));
         }
         totalCount = query.getWithTotalCount() ? items.size() : null;
      }
      ResultSet.Builder result = ResultSet.Builder.properties(query.getProperties());
      for (ResourceItem item : items) {
         List<Object> values = new ArrayList<>(query.getProperties().size());
         for (String property : query.getProperties()) {
            values.add(item.get(rowList.indexOf(property)));
         }
         result.item(item.getKey(), values);
      }
      ResultSet all = result.totalCount(totalCount).build();
      return inMemory ? ResultSetUtil.applyLimitAndOffset(all, query.getLimit(), query.getOffset())
            : all;
   }

   private static boolean hasComputed(Filter filter, Predicate<String> isComputed) {
      for (PropertyPredicate p : filter.getCriteria()) {
         if (isComputed.test(p.getProperty())) {
            return true;
         }
      }
      return false;
   }
}
