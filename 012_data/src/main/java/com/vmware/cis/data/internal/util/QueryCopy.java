/*
 * Thin static entry points that pass a query to Query.Builder's copy and copy-and-select factories
 * and return the builder for further changes.
 */
package com.vmware.cis.data.internal.util;

import java.util.Collection;

import com.vmware.cis.data.api.Query;

/**
 * Starts a new query from an existing one.
 */
public final class QueryCopy {

   private QueryCopy() {
   }

   public static Query.Builder copy(Query query) {
      return Query.Builder.copy(query);
   }

   public static Query.Builder copyAndSelect(Query query, Collection<String> properties) {
      return Query.Builder.copyAndSelect(query, properties);
   }
}
