package com.vmware.cis.data.internal.adapters.federation;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.PropertyPredicate;
import com.vmware.cis.data.api.Query;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Helpers shared by the query routers.
 */
public final class RouterUtils {

   private RouterUtils() {
   }

   /**
    * Returns a copy of the query whose filter keeps the query's logical operator but holds the
    * given criteria. {@code null} or no criteria give a query without a filter.
    */
   public static Query replaceCriteria(Query query, List<PropertyPredicate> criteria) {
      assert query != null;
      Filter filter = null;
      if (criteria != null && !criteria.isEmpty()) {
         filter = new Filter(criteria, query.getFilter().getOperator());
      }
      return Query.Builder.copy(query).where(filter).build();
   }

   /**
    * A collection as it is, any other value as a one-element collection.
    */
   @SuppressWarnings("unchecked")
   public static Collection<Object> toCollection(Object value) {
      if (value instanceof Collection) {
         return (Collection<Object>) value;
      }
      return Collections.singletonList(value);
   }
}
