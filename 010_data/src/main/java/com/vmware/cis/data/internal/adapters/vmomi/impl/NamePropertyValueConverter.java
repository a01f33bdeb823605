/*
 * Rewrites a query so that filter values compared with a name property are escaped.
 * escapeNamesInFilter runs each predicate through escape and copies the query with a new filter
 * only when some predicate changed; otherwise it returns the same query instance.
 */
package com.vmware.cis.data.internal.adapters.vmomi.impl;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.internal.util.QualifiedProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * vCenter keeps the characters '%', '/' and '\' of entity names escaped ("%25", "%2f", "%5c");
 * the name values of filters are escaped the same way before they are sent.
 */
final class NamePropertyValueConverter {

   private static final String NAME = "name";

   private NamePropertyValueConverter() {
   }

   static Query escapeNamesInFilter(Query query) {
      Filter filter = query.getFilter();
      if (filter == null) {
         return query;
      }
      boolean changed = false;
      List<PropertyPredicate> criteria = new ArrayList<>(filter.getCriteria().size());
      for (PropertyPredicate predicate : filter.getCriteria()) {
         PropertyPredicate escaped = escape(predicate);
         // An identity check, because escape returns the same predicate object whenever it leaves
         // it alone.
         changed |= escaped != predicate;
         criteria.add(escaped);
      }
      if (!changed) {
         return query;
      }
      return Query.Builder.copy(query).where(new Filter(criteria, filter.getOperator())).build();
   }

   private static PropertyPredicate escape(PropertyPredicate predicate) {
      String property = predicate.getProperty();
      // Both name and a qualified Model/name match, so name properties of every model are escaped.
      String simple = QualifiedProperty.isSyntacticallyQualified(property)
            ? QualifiedProperty.forQualifiedName(property).getSimpleProperty() : property;
      if (!NAME.equals(simple)) {
         return predicate;
      }
      Object value = predicate.getComparableValue();
      Object escaped;
      if (value instanceof String) {
         escaped = escape((String) value);
      } else if (value instanceof Collection) {
         // Non-string elements are kept as they are; the result is always a List, whatever
         // collection came in.
         List<Object> values = new ArrayList<>();
         for (Object element : (Collection<?>) value) {
            values.add(element instanceof String ? escape((String) element) : element);
         }
         escaped = values;
      } else {
         return predicate;
      }
      // A value with nothing to escape keeps the original predicate, so the query is not copied
      // for it.
      if (escaped.equals(value)) {
         return predicate;
      }
      return new PropertyPredicate(property, predicate.getArrayOperator(),
            predicate.getOperator(), escaped, predicate.isIgnoreCase());
   }

   private static String escape(String name) {
      // '%' is replaced first so the '%' added by the later escapes is not escaped again: "a/b%"
      // becomes "a/b%25" and then "a%2fb%25"; in the other order it would end as "a%252fb%25".
      return name.replace("%", "%25").replace("/", "%2f").replace("\\", "%5c");
   }
}
