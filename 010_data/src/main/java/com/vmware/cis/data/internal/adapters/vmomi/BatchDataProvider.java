package com.vmware.cis.data.internal.adapters.vmomi;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.provider.DataProvider;

import java.util.List;

/**
 * Provides batch data retrieval.
 */
public interface BatchDataProvider extends DataProvider {

   /**
    * Executes batch of queries.
    *
    * @param queryBatch Batch of queries to be executed.
    * @return Corresponding to {@code queryBatch} results.
    */
   List<ResultSet> executeQueryBatch(List<Query> queryBatch);

}
