/*
 * Routes the schema calls of a provider, or of every provider a connector opens, through a shared
 * QuerySchemaCache under one caller-supplied key. Queries and close go straight to the underlying
 * objects. Because the key is fixed for each wrapper, all connections from one connector share the
 * one cached schema, whatever user they authenticate as.
 */
package com.vmware.cis.data.internal.provider.schema;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.provider.AuthenticationTokenSource;
import com.vmware.cis.data.internal.provider.DataProviderConnection;
import com.vmware.cis.data.internal.provider.DataProviderConnector;
import com.vmware.cis.data.provider.DataProvider;

/**
 * Wraps providers and connectors so that their schema is read through a
 * {@link QuerySchemaCache}. Queries pass unchanged.
 */
public final class QuerySchemaCacheDecorator {

   private QuerySchemaCacheDecorator() {
   }

   public static DataProvider cacheProvider(final DataProvider provider,
         final String key, final QuerySchemaCache cache) {
      assert provider != null;
      assert key != null;
      assert cache != null;
      return new DataProvider() {
         @Override
         public ResultSet executeQuery(Query query) {
            return provider.executeQuery(query);
         }

         @Override
         public QuerySchema getSchema() {
            // The provider's getSchema is the loader, so it runs only when the cache holds nothing
            // under the key. Later calls get the cached instance, including calls from other
            // providers wrapped with the same key.
            return cache.get(key, provider::getSchema);
         }

         @Override
         public String toString() {
            return provider.toString();
         }
      };
   }

   public static DataProviderConnector cacheConnector(
         final DataProviderConnector connector, final String key,
         final QuerySchemaCache cache) {
      assert connector != null;
      return new DataProviderConnector() {
         @Override
         public DataProviderConnection getConnection(AuthenticationTokenSource authn) {
            // Each connection gets its own wrapper, but all of them share the connector's key and
            // cache.
            final DataProviderConnection connection = connector.getConnection(authn);
            final DataProvider cached =
                  cacheProvider(connection.getDataProvider(), key, cache);
            return new DataProviderConnection() {
               @Override
               public DataProvider getDataProvider() {
                  return cached;
               }

               @Override
               public void close() throws Exception {
                  connection.close();
               }
            };
         }
      };
   }
}
