package com.vmware.cis.data.internal.adapters.federation;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.PropertyPredicate.ArrayOperator;
import com.vmware.cis.data.api.PropertyPredicate.ComparisonOperator;
import com.vmware.cis.data.api.Query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Filters query criteria predicates so their keys correspond to specific instance.
 */
public abstract class AbstractKeyRouter implements QueryRouter {

   /**
    * Compared case-insensitively by isGlobalResource, so "global" or "Global" also counts as the
    * global server.
    */
   private static final String GLOBAL_SERVER_GUID = "GLOBAL";

   @Override
   public final Query route(Query query, String targetInstanceId) {

      if (query.getFilter() == null) {
         return query;
      }

      final Filter filter = query.getFilter();

      // Sized to the original criteria, since predicates are only kept, rewritten or dropped,
      // never added.
      final List<PropertyPredicate> processedPredicates = new ArrayList<>(
            filter.getCriteria().size());
      for (PropertyPredicate predicate : filter.getCriteria()) {
         switch (predicate.getOperator()) {

         case EQUAL:
         case IN: {
            final Collection<Object> equalityKeys = tryGetKeysForInstanceId(
                  predicate, targetInstanceId);

            if (equalityKeys == null) {
               // This predicate does not represent a composite key; preserve it.
               processedPredicates.add(predicate);

            } else if (!equalityKeys.isEmpty()) {
               // Rewrite the predicate, replacing the composite keys with keys that
               // are applicable for the target service instance.
               processedPredicates.add(toEqualityPredicate(predicate.getProperty(),
                     predicate.getArrayOperator(), equalityKeys));

            } else {
               // There are no keys corresponding to the target service instance
               // in the predicate. This is ok when inside an OR junction, since
               // the predicate can be skipped without affecting the result of the
               // filter operation. But doing the same when inside an AND junction
               // would lead to incorrect result. Instead, short-circuit and
               // return `null` to indicate that an empty result set is guaranteed.

               if (filter.getOperator() == LogicalOperator.AND) {
                  return null;
               }
            }
         }
         break;

         case NOT_EQUAL:
         case NOT_IN: {
            final Collection<Object> inequalityKeys = tryGetKeysForInstanceId(
                  predicate, targetInstanceId);

            if (inequalityKeys == null) {
               // This predicate does not represent a composite key; preserve it.
               processedPredicates.add(predicate);

            } else if (!inequalityKeys.isEmpty()) {
               // Rewrite the predicate, replacing the composite keys with keys that
               // are applicable for the target service instance.
               processedPredicates.add(toInequalityPredicate(predicate.getProperty(),
                     predicate.getArrayOperator(), inequalityKeys));

            } else {
               // There are no keys corresponding to the target service instance
               // in the inequality predicate, so every item of the target matches it.
               // For an AND junction, the predicate can just be skipped, since it
               // does not affect the result. For an OR junction, the whole filter
               // matches every item, so the criteria are dropped altogether.

               if (filter.getOperator() == LogicalOperator.OR) {
                  return RouterUtils.replaceCriteria(query, null);
               }
            }
         }
         break;

         // Operators other than equality and inequality are never routed by key and pass through
         // untouched.
         default:
            processedPredicates.add(predicate);
            break;
         }
      }

      if (processedPredicates.isEmpty()
            && filter.getOperator() == LogicalOperator.OR) {
         // Every predicate of the OR junction was an equality predicate without
         // keys for the target instance, so an empty result set is guaranteed.

         return null;
      }

      // Under AND the list may be empty here, when every predicate was an inequality with no keys
      // for the target; it is still passed on as empty criteria.
      return RouterUtils.replaceCriteria(query, processedPredicates);
   }

   /**
    * Turns the comparable value into a collection so that a single EQUAL value and an IN list are
    * routed the same way.
    */
   private Collection<Object> tryGetKeysForInstanceId(PropertyPredicate predicate,
         String targetInstanceId) {
      assert (predicate != null);
      assert (targetInstanceId != null);

      final String property = predicate.getProperty();

      final Collection<Object> values = RouterUtils.toCollection(predicate.getComparableValue());

      return tryGetKeysForInstanceId(property, values, targetInstanceId);
   }

   /**
    * Returns the keys from the given collection that have the instance identifier
    * <code>targetInstanceId</code>. If the values are not composite keys,
    * <code>null</code> is returned. If no keys correspond to the given instance
    * identifier, an empty collection is returned.
    *
    * @param property
    *           target property to be filtered
    * @param values
    *           list of composite keys
    * @param targetInstanceId
    *           target instance id
    * @return a collection of values only that correspond to the target instance
    *         id, an empty collection, or <code>null</code>
    */
   protected abstract Collection<Object> tryGetKeysForInstanceId(String property,
         Collection<Object> values, String targetInstanceId);

   /**
    * The original operator is not kept. One key gives EQUAL with that key as a scalar, so an IN
    * narrowed to one key becomes EQUAL. Three keys give IN over all three. Callers must handle an
    * empty collection before calling.
    */
   private static PropertyPredicate toEqualityPredicate(String property,
         ArrayOperator arrayOperator, Collection<Object> values) {
      assert (!values.isEmpty());

      ComparisonOperator operator;
      Object comparableValue;

      if (values.size() == 1) {
         operator = ComparisonOperator.EQUAL;
         comparableValue = values.iterator().next();
      } else {
         operator = ComparisonOperator.IN;
         comparableValue = values;
      }

      return new PropertyPredicate(property, arrayOperator, operator, comparableValue);
   }

   /**
    * Mirrors toEqualityPredicate: one key gives NOT_EQUAL with a scalar, more keys give NOT_IN
    * over the collection. The collection must not be empty.
    */
   private static PropertyPredicate toInequalityPredicate(String property,
         ArrayOperator arrayOperator, Collection<Object> values) {
      assert (!values.isEmpty());

      final ComparisonOperator operator;
      final Object comparableValue;

      if (values.size() == 1) {
         operator = ComparisonOperator.NOT_EQUAL;
         comparableValue = values.iterator().next();
      } else {
         operator = ComparisonOperator.NOT_IN;
         comparableValue = values;
      }

      return new PropertyPredicate(property, arrayOperator, operator, comparableValue);
   }

   /**
    * serverGuid must not be null; the match ignores case.
    */
   protected static boolean isGlobalResource(String serverGuid) {
      assert serverGuid != null;
      return GLOBAL_SERVER_GUID.equalsIgnoreCase(serverGuid);
   }
}
