package com.vmware.cis.data.internal.provider.util.filter;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.PropertyPredicate.ComparisonOperator;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.internal.util.PropertyUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Merges the model key predicates (EQUAL or IN on "@modelKey") of a
 * conjunction into one, so that a provider gets a single key set.
 */
public final class KeyPredicateMerger {

   private KeyPredicateMerger() {
   }

   /**
    * @return the query with the key predicates of its AND filter replaced by
    *         one predicate on the keys they have in common (EQUAL for one key,
    *         IN for more); the query itself when there is nothing to merge;
    *         null when no key satisfies all of them, so the result is empty
    */
   public static Query mergeKeyPredicates(Query query) {
      Filter filter = query.getFilter();
      if (filter == null || filter.getOperator() != LogicalOperator.AND) {
         return query;
      }
      Set<Object> keys = null;
      String keyProperty = null;
      List<PropertyPredicate> others = new ArrayList<>();
      int keyPredicates = 0;
      for (PropertyPredicate predicate : filter.getCriteria()) {
         if (!isKeyPredicate(predicate)) {
            others.add(predicate);
            continue;
         }
         keyPredicates++;
         keyProperty = predicate.getProperty();
         Set<Object> values = predicate.getOperator() == ComparisonOperator.EQUAL
               ? singleton(predicate.getComparableValue())
               : new LinkedHashSet<Object>((Collection<?>) predicate.getComparableValue());
         if (keys == null) {
            keys = values;
         } else {
            keys.retainAll(values);
         }
      }
      if (keyPredicates < 2) {
         return keyPredicates == 1 && keys.isEmpty() ? null : query;
      }
      if (keys.isEmpty()) {
         return null;
      }
      PropertyPredicate merged = keys.size() == 1
            ? new PropertyPredicate(keyProperty, ComparisonOperator.EQUAL, keys.iterator().next())
            : new PropertyPredicate(keyProperty, ComparisonOperator.IN, new ArrayList<>(keys));
      List<PropertyPredicate> criteria = new ArrayList<>();
      criteria.add(merged);
      criteria.addAll(others);
      return Query.Builder.copy(query).where(new Filter(criteria, LogicalOperator.AND)).build();
   }

   private static boolean isKeyPredicate(PropertyPredicate predicate) {
      return PropertyUtil.isModelKey(predicate.getProperty())
            && !predicate.isIgnoreCase()
            && (predicate.getOperator() == ComparisonOperator.EQUAL
                  || predicate.getOperator() == ComparisonOperator.IN);
   }

   private static Set<Object> singleton(Object value) {
      Set<Object> set = new LinkedHashSet<>();
      set.add(value);
      return set;
   }
}
