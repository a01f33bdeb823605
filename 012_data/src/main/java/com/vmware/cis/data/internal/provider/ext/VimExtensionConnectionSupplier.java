package com.vmware.cis.data.internal.provider.ext;

import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.internal.provider.schema.QuerySchemaCache;
import com.vmware.cis.data.provider.DataProvider;

import java.util.concurrent.ExecutorService;

import org.apache.commons.lang.Validate;

/**
 * Supplies the VIM (management server) provider extended with the custom
 * properties of its model classes. The extended schema is cached per
 * service type and version.
 */
public final class VimExtensionConnectionSupplier implements ConnectionSupplier {

   private final DataProvider _connection;

   /**
    * @param nativeSchema the schema of the server's own provider (required;
    *        the extension reads the schema of the given provider)
    */
   public VimExtensionConnectionSupplier(DataProvider provider, QuerySchema nativeSchema,
         QuerySchemaCache schemaCache, String serviceTypeAndVersion,
         CustomPropertyRepositories repositories, ExecutorService executor) {
      Validate.notNull(provider);
      Validate.notNull(nativeSchema);
      Validate.notNull(repositories);
      _connection = repositories.extend(provider, schemaCache, serviceTypeAndVersion);
   }

   @Override
   public DataProvider getConnection() {
      return _connection;
   }
}
