package com.vmware.cis.data.internal.adapters.federation;

import com.vmware.cis.data.api.LogicalOperator;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.internal.util.PropertyUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Routes by the predicates on "@instanceUuid": on the target instance such a predicate is
 * known to be true or false, so it is dropped or decides the whole filter.
 */
public final class InstanceUuidRouter implements QueryRouter {

   @Override
   public Query route(Query query, String targetInstanceId) {
      if (query.getFilter() == null) {
         return query;
      }
      boolean and = query.getFilter().getOperator() == LogicalOperator.AND;
      List<PropertyPredicate> kept = new ArrayList<>();
      boolean routed = false;
      for (PropertyPredicate predicate : query.getFilter().getCriteria()) {
         Boolean matches = matches(predicate, targetInstanceId);
         if (matches == null) {
            kept.add(predicate);
            continue;
         }
         routed = true;
         if (and && !matches) {
            // One false conjunct: nothing of the target matches.
            return null;
         }
         if (!and && matches) {
            // One true disjunct: everything of the target matches.
            return RouterUtils.replaceCriteria(query, null);
         }
      }
      if (!routed) {
         return query;
      }
      if (kept.isEmpty() && !and) {
         // Every disjunct was false.
         return null;
      }
      return RouterUtils.replaceCriteria(query, kept);
   }

   /**
    * Whether the predicate holds on the target instance, {@code null} if it is not an instance
    * uuid predicate the router can decide.
    */
   private static Boolean matches(PropertyPredicate predicate, String targetInstanceId) {
      if (!PropertyUtil.isInstanceUuid(predicate.getProperty())) {
         return null;
      }
      Collection<Object> values = RouterUtils.toCollection(predicate.getComparableValue());
      boolean contained = values.contains(targetInstanceId);
      switch (predicate.getOperator()) {
      case EQUAL:
      case IN:
         return contained;
      case NOT_EQUAL:
      case NOT_IN:
         return !contained;
      default:
         return null;
      }
   }
}
