/*
 * Passes queries through to the wrapped provider unchanged and rebuilds only the schema. The
 * wrapped provider's schema is fetched again on every getSchema call.
 */
package com.vmware.cis.data.internal.adapters.vmomi.impl;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.QuerySchema.ModelInfo;
import com.vmware.cis.data.api.QuerySchema.PropertyInfo;
import com.vmware.cis.data.api.QuerySchema.PropertyType;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.adapters.vmomi.BatchDataProvider;
import com.vmware.cis.data.internal.util.PropertyUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The query API of vCenter filters by any property, but reports none as filterable; this
 * decorator marks them filterable: the model key as an id, the others as strings.
 */
public final class VimDataProviderFilterableProperties implements BatchDataProvider {

   private final BatchDataProvider _provider;

   public VimDataProviderFilterableProperties(BatchDataProvider provider) {
      assert provider != null;
      _provider = provider;
   }

   @Override
   public ResultSet executeQuery(Query query) {
      return _provider.executeQuery(query);
   }

   @Override
   public List<ResultSet> executeQueryBatch(List<Query> queryBatch) {
      return _provider.executeQueryBatch(queryBatch);
   }

   /**
    * The property types the wrapped schema reports are dropped. Every property becomes filterable,
    * and the LinkedHashMaps keep the wrapped provider's model and property order. Example: a model
    * with its model key and "name" yields the key as ID and "name" as STRING.
    */
   @Override
   public QuerySchema getSchema() {
      Map<String, ModelInfo> models = new LinkedHashMap<>();
      for (Map.Entry<String, ModelInfo> model : _provider.getSchema().getModels().entrySet()) {
         Map<String, PropertyInfo> properties = new LinkedHashMap<>();
         for (String property : model.getValue().getProperties().keySet()) {
            properties.put(property, PropertyInfo.forFilterableProperty(
                  PropertyUtil.isModelKey(property) ? PropertyType.ID : PropertyType.STRING));
         }
         models.put(model.getKey(), new ModelInfo(properties));
      }
      return QuerySchema.forModels(models);
   }

   @Override
   public String toString() {
      // Delegates so that logs name the wrapped provider.
      return _provider.toString();
   }
}
