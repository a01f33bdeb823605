/*
 * Wraps another connector so that each connection it opens serves a provider extended by
 * VimExtensionConnectionSupplier with the VMOMI custom property repositories. The underlying
 * provider's schema is fetched at connect time and passed on together with the shared schema
 * cache, the service type and version, and the executor. The returned connection hands out the
 * extended provider, but closing it closes the underlying connection.
 */
package com.vmware.cis.data.internal.adapters.vcenter;

import com.vmware.cis.data.internal.provider.AuthenticationTokenSource;
import com.vmware.cis.data.internal.provider.DataProviderConnection;
import com.vmware.cis.data.internal.provider.DataProviderConnector;
import com.vmware.cis.data.internal.provider.ext.VimExtensionConnectionSupplier;
import com.vmware.cis.data.internal.provider.schema.QuerySchemaCache;
import com.vmware.cis.data.provider.DataProvider;

import java.util.concurrent.ExecutorService;

/**
 * Connects through another connector and extends its provider with the custom properties of the
 * VMOMI models.
 */
public final class ExtensionDataProviderConnector implements DataProviderConnector {

   private final DataProviderConnector _connector;
   private final ExecutorService _executor;
   private final QuerySchemaCache _schemaCache;
   private final String _serviceTypeAndVersion;

   public ExtensionDataProviderConnector(DataProviderConnector connector,
         ExecutorService executor, QuerySchemaCache schemaCache, String serviceTypeAndVersion) {
      assert connector != null;
      assert executor != null;
      assert schemaCache != null;
      assert serviceTypeAndVersion != null;
      _connector = connector;
      _executor = executor;
      _schemaCache = schemaCache;
      _serviceTypeAndVersion = serviceTypeAndVersion;
   }

   @Override
   public DataProviderConnection getConnection(AuthenticationTokenSource authn) {
      // This method owns the connection until the wrapper is returned, so if extending fails it
      // must be closed here or it would stay open.
      final DataProviderConnection connection = _connector.getConnection(authn);
      final DataProvider extended;
      try {
         DataProvider provider = connection.getDataProvider();
         extended = new VimExtensionConnectionSupplier(provider,
               provider.getSchema(), _schemaCache, _serviceTypeAndVersion,
               VcenterCustomPropertyRepositories.VMOMI_CUSTOM_PROP_REPOSITORIES, _executor)
                     .getConnection();
      } catch (RuntimeException | Error e) {
         // A failure while closing is attached to the original error as suppressed, so the caller
         // still sees why connecting failed.
         try {
            connection.close();
         } catch (Exception closeEx) {
            e.addSuppressed(closeEx);
         }
         throw e;
      }
      return new DataProviderConnection() {
         @Override
         public void close() throws Exception {
            connection.close();
         }

         @Override
         public DataProvider getDataProvider() {
            return extended;
         }
      };
   }

   @Override
   public String toString() {
      return "Extended " + _connector;
   }
}
