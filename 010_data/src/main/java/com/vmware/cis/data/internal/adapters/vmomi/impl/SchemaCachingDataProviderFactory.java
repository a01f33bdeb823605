/*
 * Decorates a DataProvider or BatchDataProvider so that schema lookups go through a shared
 * QuerySchemaCache while queries go straight to the wrapped provider. Java picks the overloaded
 * factory from the argument's compile-time type, so only a reference typed as BatchDataProvider
 * gets the batch-capable wrapper. The batch wrapper reuses the single-provider wrapper's schema
 * caching and adds only batch forwarding.
 */
package com.vmware.cis.data.internal.adapters.vmomi.impl;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.adapters.vmomi.BatchDataProvider;
import com.vmware.cis.data.internal.provider.schema.QuerySchemaCache;
import com.vmware.cis.data.provider.DataProvider;

import java.util.List;
import java.util.concurrent.Callable;

public final class SchemaCachingDataProviderFactory {

   public static BatchDataProvider newSchemaCachingDataProvider(BatchDataProvider dataProvider,
                                                                QuerySchemaCache schemaCache,
                                                                String serviceTypeAndVersion) {
      return new SchemaCachingBatchDataProvider(dataProvider, schemaCache, serviceTypeAndVersion);
   }

   public static DataProvider newSchemaCachingDataProvider(DataProvider dataProvider,
                                                                QuerySchemaCache schemaCache,
                                                                String serviceTypeAndVersion) {
      return new SchemaCachingDataProvider(dataProvider, schemaCache, serviceTypeAndVersion);
   }

   private static class SchemaCachingDataProvider implements DataProvider {
      private final DataProvider _dataProvider;
      private final QuerySchemaCache _schemaCache;
      /**
       * The key is built from the wrapped provider's simple class name plus the service string. A
       * provider of class Impl with service "svc" gets the key "Impl:svc", so instances of the
       * same class with the same string share one cached schema.
       */
      private final String _schemaCacheKey;
      /**
       * Built once per wrapper and handed to the cache on every getSchema call; it asks the
       * wrapped provider for its schema, and its toString names that provider for the cache's own
       * use.
       */
      private final Callable<QuerySchema> _schemaGet;

      public SchemaCachingDataProvider(DataProvider dataProvider,
                                       QuerySchemaCache schemaCache,
                                       String serviceTypeAndVersion) {
         assert (dataProvider != null);
         assert (schemaCache != null);
         assert (serviceTypeAndVersion != null);
         _dataProvider = dataProvider;
         _schemaCache = schemaCache;
         _schemaCacheKey = _dataProvider.getClass().getSimpleName() + ":" + serviceTypeAndVersion;

         _schemaGet = new Callable<QuerySchema>() {
            @Override
            public QuerySchema call() {
               return _dataProvider.getSchema();
            }

            @Override
            public String toString() {
               return "Get Schema from " + _dataProvider.toString();
            }
         };
      }

      @Override
      public ResultSet executeQuery(Query query) {
         return _dataProvider.executeQuery(query);
      }

      @Override
      public QuerySchema getSchema() {
         // Whether the wrapped provider is actually queried depends on the cache's behaviour for
         // this key.
         return _schemaCache.get(_schemaCacheKey, _schemaGet);
      }

      @Override
      public String toString() {
         return _dataProvider.toString();
      }
   }

   private static final class SchemaCachingBatchDataProvider
         extends SchemaCachingDataProvider implements BatchDataProvider{

      /**
       * Kept in its own field as a BatchDataProvider because the superclass holds the provider as
       * a private DataProvider, which has no batch method.
       */
      private final BatchDataProvider _dataProvider;

      public SchemaCachingBatchDataProvider(BatchDataProvider dataProvider,
                                            QuerySchemaCache schemaCache,
                                            String serviceTypeAndVersion) {
         super(dataProvider, schemaCache, serviceTypeAndVersion);
         _dataProvider = dataProvider;
      }

      @Override
      public List<ResultSet> executeQueryBatch(List<Query> queryBatch) {
         return _dataProvider.executeQueryBatch(queryBatch);
      }
   }
}
