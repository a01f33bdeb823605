package com.vmware.cis.data.internal.provider.merge;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.ResourceItem;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.api.SortCriterion;
import com.vmware.cis.data.internal.provider.util.ResultSetUtil;
import com.vmware.cis.data.internal.util.QualifiedProperty;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Splits a query on a model that stands for several child models into one
 * query per child, and merges their results back.
 */
public final class ChildModelQueries {

   private ChildModelQueries() {
   }

   /**
    * @return the query on the child: "Parent/x" read as "Child/x"; the sort
    *         properties are selected too (after the selected ones); the child
    *         returns the first offset + limit items, so the merged page can be
    *         cut from them
    */
   public static Query toChildQuery(Query query, String parent, String child) {
      List<String> select = new ArrayList<>();
      for (String property : getRowProperties(query)) {
         select.add(rename(property, parent, child));
      }
      Filter filter = query.getFilter();
      if (filter != null) {
         List<PropertyPredicate> criteria = new ArrayList<>();
         for (PropertyPredicate p : filter.getCriteria()) {
            criteria.add(new PropertyPredicate(rename(p.getProperty(), parent, child),
                  p.getArrayOperator(), p.getOperator(), p.getComparableValue(), p.isIgnoreCase()));
         }
         filter = new Filter(criteria, filter.getOperator());
      }
      List<SortCriterion> sort = new ArrayList<>();
      for (SortCriterion s : query.getSortCriteria()) {
         sort.add(new SortCriterion(rename(s.getProperty(), parent, child),
               s.getSortDirection(), s.isIgnoreCase()));
      }
      int limit = query.getLimit() < 0 ? -1 : query.getOffset() + query.getLimit();
      return Query.Builder.select(select).from(child).where(filter).orderBy(sort)
            .limit(limit).offset(0).withTotalCount(query.getWithTotalCount()).build();
   }

   /**
    * Unites the results of the child queries made by
    * {@link #toChildQuery}: sorts the items by the query's criteria, sums the
    * total counts and cuts the query's page.
    */
   public static ResultSet mergeChildResults(Query query, List<ResultSet> childResults) {
      List<String> rowProperties = getRowProperties(query);
      ResultSet.Builder rows = ResultSet.Builder.properties(rowProperties);
      int totalCount = 0;
      for (ResultSet result : childResults) {
         for (ResourceItem item : result.getItems()) {
            rows.item(item.getKey(), item.getPropertyValues());
         }
         totalCount += result.getTotalCount() == null ? 0 : result.getTotalCount();
      }
      List<ResourceItem> items = new ArrayList<>(rows.build().getItems());
      if (!query.getSortCriteria().isEmpty()) {
         items.sort(new DefaultItemComparator(rowProperties, query.getSortCriteria()));
      }
      int size = query.getProperties().size();
      ResultSet.Builder merged = ResultSet.Builder.properties(query.getProperties());
      for (ResourceItem item : items) {
         merged.item(item.getKey(), item.getPropertyValues().subList(0, size));
      }
      merged.totalCount(query.getWithTotalCount() ? totalCount : null);
      return ResultSetUtil.applyLimitAndOffset(merged.build(), query.getLimit(), query.getOffset());
   }

   private static List<String> getRowProperties(Query query) {
      Set<String> properties = new LinkedHashSet<>(query.getProperties());
      for (SortCriterion s : query.getSortCriteria()) {
         properties.add(s.getProperty());
      }
      return new ArrayList<>(properties);
   }

   private static String rename(String property, String parent, String child) {
      if (!QualifiedProperty.isSyntacticallyQualified(property)) {
         return property;
      }
      QualifiedProperty qualified = QualifiedProperty.forQualifiedName(property);
      if (!qualified.getResourceModel().equals(parent)) {
         return property;
      }
      return QualifiedProperty.forModelAndSimpleProperty(child, qualified.getSimpleProperty())
            .toString();
   }
}
