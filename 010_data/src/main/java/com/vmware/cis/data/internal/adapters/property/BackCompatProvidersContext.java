package com.vmware.cis.data.internal.adapters.property;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.provider.DataProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a container of providers and other objects which can be used by the back compat API.
 *
 */
public final class BackCompatProvidersContext {
   private final DataProvider _vimDataProvider;

   private final DataProvider _tagAssociationDataProvider;

   private final DataProvider _customFieldsDataProvider;

   /**
    * Creates a context whose data providers cache the results of the queries they execute.
    * Null data providers stay null.
    */
   public BackCompatProvidersContext(DataProvider vimDataProvider,
         DataProvider tagAssociationDataProvider, DataProvider customFieldsDataProvider) {
      // Each context wraps the providers in its own caches, so an identical query reaches the
      // underlying provider at most once for the life of this context.
      _vimDataProvider = withCache(vimDataProvider);
      _tagAssociationDataProvider = withCache(tagAssociationDataProvider);
      _customFieldsDataProvider = withCache(customFieldsDataProvider);
   }

   /**
    * Returns the {@link DataProvider} instance that was used for fetching data from VIM.
    *
    * @return {@link DataProvider} instance that was used for fetching data from VIM service.
    */
   public DataProvider getVimDataProvider() {
      return _vimDataProvider;
   }

   /**
    * Returns the {@link DataProvider} instance that was configured for fetching tags.
    *
    * @return {@link DataProvider} instance that was used for fetching tags.
    */
   public DataProvider getTagAssociationDataProvider() {
      return _tagAssociationDataProvider;
   }

   /**
    * Returns the {@link DataProvider} instance that was configured for fetching custom fields.
    *
    * @return {@link DataProvider} instance that was used for fetching custom fields.
    */
   public DataProvider getCustomFieldsDataProvider() {
      return _customFieldsDataProvider;
   }

   private DataProvider withCache(DataProvider dataProvider) {
      if (dataProvider == null) {
         return null;
      } else {
         return new QueryCachingDataProvider(dataProvider);
      }
   }

   /**
    * Results are cached by query equality in a HashMap with no synchronization and no eviction.
    * Entries live as long as the wrapping context. getSchema is never cached and is always
    * delegated.
    */
   private static final class QueryCachingDataProvider implements DataProvider {
      private final DataProvider dataProvider;
      private final Map<Query, ResultSet> cache;

      public QueryCachingDataProvider(DataProvider dataProvider) {
         assert dataProvider != null;
         this.dataProvider = dataProvider;
         this.cache = new HashMap<>();
      }

      @Override
      public ResultSet executeQuery(Query query) {
         ResultSet resultSet = cache.get(query);
         // A null result is never stored, so a query that returns null is executed again on every
         // call.
         if (resultSet == null) {
            resultSet = dataProvider.executeQuery(query);
            cache.put(query, resultSet);
         }
         return resultSet;
      }

      @Override
      public QuerySchema getSchema() {
         return dataProvider.getSchema();
      }
   }
}
