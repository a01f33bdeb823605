package com.vmware.cis.data.internal.adapters.federation;

import com.vmware.cis.data.api.Query;

/**
 * Rewrites query to match the filter criteria defined by the provided instance
 * identifier.
 *
 */
public interface QueryRouter {

   /**
    * Returns query suitable for regular (non-federated) provider that is semantically
    * equivalent to the <code>query</code> argument to be executed relative to the
    * specified federation instance specified by <code>targetInstanceId</code>.
    *
    * @param query
    *           query to be transformed to be suitable for execution on target
    *           instance
    * @param targetInstanceId
    *           instance identifier of the federation instance suitable for query
    *           execution.
    * @return a query object that is semantically equivalent to
    *         <code>query</code> argument and can be executed on federation instance
    *         specified as <code>targetInstanceId</code> argument, or
    *         <code>null</code> if the query yields no results on that instance.
    */
   Query route(Query query, String targetInstanceId);
}
