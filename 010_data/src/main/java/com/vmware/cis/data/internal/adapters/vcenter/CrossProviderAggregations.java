/*
 * Defines the aggregated model AnySupervisorModel over two child models, the WCP supervisor and
 * the WCP cluster. It wraps a data provider in an AggregatedModelProviderConnection that receives
 * this lookup together with the executor and schema cache passed in.
 */
package com.vmware.cis.data.internal.adapters.vcenter;

import com.vmware.cis.data.internal.provider.ext.aggregated.AggregatedModelLookup;
import com.vmware.cis.data.internal.provider.ext.aggregated.AggregatedModelProviderConnection;
import com.vmware.cis.data.internal.provider.ext.aggregated.MapBasedAggregatedModelLookup;
import com.vmware.cis.data.internal.provider.schema.QuerySchemaCache;
import com.vmware.cis.data.provider.DataProvider;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public final class CrossProviderAggregations {

   private static final String TYPE_WCP_CLUSTER = "com.vmware.wcp.ClusterModel";
   private static final String TYPE_WCP_SUPERVISOR = "com.vmware.wcp.SupervisorModel";
   private static final String TYPE_ANY_SUPERVISOR = "com.vmware.wcp.AnySupervisorModel";

   /**
    * Built once in the static block below. The linked collections keep the child order fixed as
    * supervisor first, then cluster.
    */
   public static final AggregatedModelLookup AGGREGATED_MODEL_LOOKUP;
   static {
      Set<String> childModels = new LinkedHashSet<String>();
      childModels.add(TYPE_WCP_SUPERVISOR);
      childModels.add(TYPE_WCP_CLUSTER);

      Map<String, Set<String>> childModelsByAggregatedModel = new LinkedHashMap<String, Set<String>>();
      childModelsByAggregatedModel.put(TYPE_ANY_SUPERVISOR, childModels);

      AGGREGATED_MODEL_LOOKUP = new MapBasedAggregatedModelLookup(childModelsByAggregatedModel);
   }

   /**
    * All three arguments must be non-null, which is checked only by assertions. Each call creates
    * a new connection around the given provider, while every connection shares the same static
    * lookup.
    */
   public static DataProvider withCrossProviderAggregations(
         DataProvider dataProvider,
         ExecutorService executor,
         QuerySchemaCache schemaCache)
   {
      assert (dataProvider != null);
      assert (executor != null);
      assert (schemaCache != null);

      return new AggregatedModelProviderConnection(dataProvider, AGGREGATED_MODEL_LOOKUP, executor, schemaCache);
   }
}
