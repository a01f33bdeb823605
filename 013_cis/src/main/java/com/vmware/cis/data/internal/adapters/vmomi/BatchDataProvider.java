package com.vmware.cis.data.internal.adapters.vmomi;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.provider.DataProvider;

import java.util.Collection;

/**
 * Data provider that supports batch execution.
 */
public interface BatchDataProvider extends DataProvider {

   /**
    * Executes a given list of queries and returns results in a list. The list does not necessarily
    * correspond in order with the list of queries supplied. Therefore, the result set associated
    * with a specific query cannot be retrieved by position.
    *
    * @param queries
    *           List of queries that are to be executed
    * @return Returns the collection of ResultSets corresponding to each query executed
    */
   Collection<ResultSet> executeQueryBatch(Collection<Query> queries);
}
