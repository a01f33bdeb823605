package com.vmware.cis.data.internal.adapters.vmomi;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.provider.DataProvider;

import java.util.Collection;

/**
 * An interface for batch query execution
 */
public interface QueryPipelineDataProvider extends DataProvider {
   /**
    * Executes a batch of data queries
    *
    * @param queries The collection of queries to execute
    * @return The {@link ResultSet}s associated with the queries
    */
   Collection<ResultSet> executeQueryBatch(Collection<Query> queries);
}
