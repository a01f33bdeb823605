/*
 * Extends the provider once, in the constructor, by passing it with the schema cache and key to
 * the repositories. Every getConnection call returns that same extended provider.
 */
package com.vmware.cis.data.internal.provider.ext;

import com.vmware.cis.data.internal.provider.schema.QuerySchemaCache;
import com.vmware.cis.data.provider.DataProvider;

import org.apache.commons.lang.Validate;

/**
 * Supplies the WCP provider extended with the custom properties of its
 * model classes.
 */
public final class WcpExtensionConnectionSupplier implements ConnectionSupplier {

   private final DataProvider _connection;

   public WcpExtensionConnectionSupplier(DataProvider provider,
         CustomPropertyRepositories repositories, QuerySchemaCache schemaCache,
         String schemaCacheKey) {
      Validate.notNull(provider);
      Validate.notNull(repositories);
      // The extension runs eagerly, so any failure in it surfaces from the constructor.
      _connection = repositories.extend(provider, schemaCache, schemaCacheKey);
   }

   @Override
   public DataProvider getConnection() {
      return _connection;
   }
}
