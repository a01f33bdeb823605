package com.vmware.cis.data.internal.provider.ext.aggregated;

import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.QuerySchema.ModelInfo;
import com.vmware.cis.data.api.QuerySchema.PropertyInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Adds aggregated models to a schema.
 */
public final class AggregatedModelSchema {

   private AggregatedModelSchema() {
   }

   /**
    * @return the schema plus each aggregated model with a child in it; the
    *         aggregated model has the properties that all its children in the
    *         schema have (described as by the first of them)
    */
   public static QuerySchema addAggregatedModels(QuerySchema schema,
         AggregatedModelLookup lookup) {
      Map<String, ModelInfo> models = new LinkedHashMap<>(schema.getModels());
      for (String aggregated : lookup.getAllAggregatedModels()) {
         Map<String, PropertyInfo> common = null;
         for (String child : lookup.getChildrenOfAggregatedModel(aggregated)) {
            ModelInfo info = schema.getModels().get(child);
            if (info == null) {
               continue;
            }
            if (common == null) {
               common = new LinkedHashMap<>(info.getProperties());
            } else {
               common.keySet().retainAll(info.getProperties().keySet());
            }
         }
         if (common != null && !models.containsKey(aggregated)) {
            models.put(aggregated, new ModelInfo(common));
         }
      }
      return QuerySchema.forModels(models);
   }
}
