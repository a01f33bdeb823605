/*
 * Wraps another batch data provider and forwards single queries, batches and toString to it
 * unchanged. Only getSchema differs: it takes the wrapped provider's schema and adds the
 * aggregated models from one lookup shared by all instances. The extended schema is rebuilt on
 * every getSchema call rather than cached.
 */
package com.vmware.cis.data.internal.adapters.vmomi.impl;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.adapters.vmomi.BatchDataProvider;
import com.vmware.cis.data.internal.provider.ext.aggregated.AggregatedModelLookup;
import com.vmware.cis.data.internal.provider.ext.aggregated.AggregatedModelSchema;
import com.vmware.cis.data.internal.provider.ext.aggregated.DefaultAggregatedModels;

import java.util.List;

public class AggregatedModelSchemaBatchDataProvider implements BatchDataProvider {

   /**
    * Obtained once when the class is initialized and shared by every instance, so all wrappers add
    * the same aggregated models.
    */
   private static final AggregatedModelLookup AGGREGATED_MODEL_LOOKUP =
         DefaultAggregatedModels.getModelLookup();
   private final BatchDataProvider _dataProvider;

   public AggregatedModelSchemaBatchDataProvider(BatchDataProvider dataProvider) {
      assert dataProvider != null;
      _dataProvider = dataProvider;
   }

   @Override
   public ResultSet executeQuery(Query query) {
      return _dataProvider.executeQuery(query);
   }

   @Override
   public QuerySchema getSchema() {
      QuerySchema baseSchema = _dataProvider.getSchema();
      // The base schema is fetched from the wrapped provider on each call, so any change in it
      // shows up in the next result.
      return AggregatedModelSchema.addAggregatedModels(baseSchema,
                                                       AGGREGATED_MODEL_LOOKUP);
   }

   @Override
   public List<ResultSet> executeQueryBatch(List<Query> queryBatch) {
      return _dataProvider.executeQueryBatch(queryBatch);
   }

   @Override
   public String toString() {
      return _dataProvider.toString();
   }
}
