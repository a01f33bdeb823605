/*
 * Routes each SPBM query to one of two delegates by its single resource model. Storage profile
 * queries go to a StorageProfileDataProvider and storage compatibility queries to a
 * StorageCompatibilityDataProvider. Both delegates share the given PBM client, and the
 * compatibility one also gets the VIM data provider. getSchema reports the two delegates' schemas
 * merged into one.
 */
package com.vmware.cis.data.internal.adapters.spbm;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.provider.util.SchemaUtil;
import com.vmware.cis.data.provider.DataProvider;

import java.util.Collection;

/**
 * Dispatches queries to the correct delegate data provider based on the query's model
 */
public final class LegacySpbmDataProvider implements DataProvider {

   private final DataProvider _storageProfileDataProvider;
   private final DataProvider _storageCompatibilityDataProvider;

   public LegacySpbmDataProvider(PbmClient pbmClient, DataProvider vimDataProvider) {
      assert pbmClient != null;
      assert vimDataProvider != null;

      _storageProfileDataProvider = new StorageProfileDataProvider(pbmClient);
      _storageCompatibilityDataProvider =
         new StorageCompatibilityDataProvider(pbmClient, vimDataProvider);
   }

   @Override
   public ResultSet executeQuery(Query query) {
      // A query must name exactly one model. getModel rejects more than one, and the default
      // branch rejects a model not matched below, both with IllegalArgumentException.
      String model = getModel(query.getResourceModels());

      switch (model) {
         case "com.vmware.api.pbm.profile.StorageProfile":
            return _storageProfileDataProvider.executeQuery(query);
         case "com.vmware.api.pbm.placement.StorageCompatibility":
            return _storageCompatibilityDataProvider.executeQuery(query);
         default:
            throw new IllegalArgumentException("Unknown model: " + model);
      }
   }

   @Override
   public QuerySchema getSchema() {
      QuerySchema storageProfileSchema = _storageProfileDataProvider.getSchema();
      QuerySchema storageCompatibilitySchema = _storageCompatibilityDataProvider.getSchema();

      // The delegates' schemas are fetched and merged again on every call rather than kept.
      QuerySchema mergedSchema =
         SchemaUtil.merge(storageProfileSchema, storageCompatibilitySchema);
      return mergedSchema;
   }

   private static String getModel(Collection<String> resourceModels) {
      assert resourceModels != null;
      assert !resourceModels.isEmpty();

      if (resourceModels.size() > 1) {
         throw new IllegalArgumentException("Multiple models in spbm query: " + resourceModels);
      }
      // The one model name is the dispatch key used in executeQuery.
      return resourceModels.iterator().next();
   }
}
