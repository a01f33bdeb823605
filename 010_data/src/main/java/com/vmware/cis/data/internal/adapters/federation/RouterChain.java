package com.vmware.cis.data.internal.adapters.federation;

import com.vmware.cis.data.api.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * Represents chain of query routers. After matching instance id
 * to a unit query it goes from one router to another until all
 * filters are applied one after one.
 */
public final class RouterChain implements QueryRouter {

   private final List<QueryRouter> _routerChain;

   /**
    * Copies the varargs array, so later changes to the caller's array do not alter the chain.
    */
   public RouterChain(QueryRouter... chain) {
      _routerChain = new ArrayList<>(Arrays.asList(chain));
   }

   @Override
   public Query route(Query query, String targetInstanceId) {
      Validate.notNull(query);

      // Routers run in the given order, each on the previous router's output. A null result stops
      // the chain and is returned as is.
      for (QueryRouter router : _routerChain) {
         query = router.route(query, targetInstanceId);
         if (query == null) {
            break;
         }
      }
      return query;
   }
}
