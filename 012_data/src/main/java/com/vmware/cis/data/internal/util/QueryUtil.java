package com.vmware.cis.data.internal.util;

import java.util.ArrayList;
import java.util.List;

import com.vmware.cis.data.api.Filter;
import com.vmware.cis.data.api.PropertyPredicate;

/**
 * Helpers that read parts of a query.
 */
public final class QueryUtil {

   private QueryUtil() {
   }

   /**
    * @return the properties the filter's criteria use, in order, repeated as
    *         often as they are used; empty for a null filter.
    */
   public static List<String> getProperties(Filter filter) {
      List<String> properties = new ArrayList<>();
      if (filter == null) {
         return properties;
      }
      for (PropertyPredicate predicate : filter.getCriteria()) {
         properties.add(predicate.getProperty());
      }
      return properties;
   }
}
