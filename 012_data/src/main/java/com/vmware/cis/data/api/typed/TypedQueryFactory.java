/*
 * Builds a TypedQuery for a data transfer object class over a QueryService, with the query's
 * extension properties resolved by a chain of provider connections. selectFrom derives a
 * TypedQueryModelDescriptor from the class, adapts the QueryService to a DataProvider, and has
 * ExtensionConnectionSupplier wrap that adapter in related-property, related-length and alias
 * connections. The TypedQuery receives the outermost connection, so every query it runs passes
 * through the whole chain before reaching the QueryService.
 */
package com.vmware.cis.data.api.typed;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.QueryService;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.provider.ext.ConnectionSupplier;
import com.vmware.cis.data.internal.provider.ext.alias.AliasPropertyDescriptor;
import com.vmware.cis.data.internal.provider.ext.alias.AliasPropertyProviderConnection;
import com.vmware.cis.data.internal.provider.ext.alias.AliasPropertyRepository;
import com.vmware.cis.data.internal.provider.ext.relationship.RelatedLengthProviderConnection;
import com.vmware.cis.data.internal.provider.ext.relationship.RelatedPropertyDescriptor;
import com.vmware.cis.data.internal.provider.ext.relationship.RelatedPropertyProviderConnection;
import com.vmware.cis.data.internal.provider.ext.relationship.RelatedPropertyRepository;
import com.vmware.cis.data.internal.provider.typed.TypedQueryModelDescriptor;
import com.vmware.cis.data.provider.DataProvider;

import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * Factory that instantiates query constructs for all model.
 *
 */
public final class TypedQueryFactory {

   /**
    * Only state of the factory; each selectFrom call builds a new connection chain over this same
    * service.
    */
   private final QueryService _queryService;

   public TypedQueryFactory(QueryService queryService) {
      Validate.notNull(queryService);
      _queryService = queryService;
   }

   /**
    * Initiates {@link TypedQuery} query construction with
    * "SELECT * FROM model".
    *
    * @return {@link TypedQuery} instance on the given type of data transfer
    *         object.
    */
   public <T> TypedQuery<T> selectFrom(Class<T> resultType) {
      Validate.notNull(resultType);

      // The descriptor is built from the class alone and supplies both the related-property and
      // alias descriptor maps used by the chain.
      TypedQueryModelDescriptor<T> descriptor =
            new TypedQueryModelDescriptor<>(resultType);

      // A new supplier, and so a new chain, is created on each call; chains are not shared between
      // TypedQuery instances.
      ExtensionConnectionSupplier<T> connectionSupplier =
            new ExtensionConnectionSupplier<T>(
                    toDataProvider(_queryService), descriptor);

      DataProvider dataProvider = connectionSupplier.getConnection();

      return new TypedQuery<T>(descriptor, dataProvider);
   }

   /**
    * Adapter that forwards both methods to the service unchanged, letting the QueryService sit at
    * the innermost end of the chain.
    */
   private DataProvider toDataProvider(final QueryService queryService) {
      return new DataProvider() {

         @Override
         public QuerySchema getSchema() {
            return queryService.getSchema();
         }

         @Override
         public ResultSet executeQuery(Query query) {
            return queryService.executeQuery(query);
         }
      };
   }

   /**
    * Builds the connection chain once in its constructor and hands it out as a ConnectionSupplier.
    */
   private static final class ExtensionConnectionSupplier<T>
                 implements ConnectionSupplier {
      private final DataProvider _dataProvider;

      public ExtensionConnectionSupplier(DataProvider dataProvider,
         TypedQueryModelDescriptor<T> descriptor) {
         assert dataProvider != null;
         assert descriptor != null;

         // Wrapping order from inside out is base, related property, related length, alias, so the
         // alias connection is the one callers invoke. The supplier passes itself to the
         // related-property connection before _dataProvider is assigned, so getConnection returns
         // null until this constructor finishes.
         _dataProvider = aliasProvider(relatedProvider(dataProvider, this,
            descriptor.getRelatedDescriptorByRelatedProperty()),
            descriptor.getAliasDescriptorByAliasProperty());
      }

      @Override
      public DataProvider getConnection() {
         return _dataProvider;
      }

      private DataProvider aliasProvider(DataProvider dataProvider,
         Map<String, AliasPropertyDescriptor> descriptorByAliasProperty) {
         return new AliasPropertyProviderConnection(dataProvider,
               new AliasPropertyRepository(descriptorByAliasProperty));
      }

      /**
       * The related-property and related-length connections share one repository built from the
       * same descriptor map, and the length connection wraps the related one.
       */
      private DataProvider relatedProvider(DataProvider dataProvider,
         ConnectionSupplier supplier,
         Map<String, RelatedPropertyDescriptor> descriptorByRelatedProperty) {
         RelatedPropertyRepository repository =
               new RelatedPropertyRepository(descriptorByRelatedProperty);

         RelatedPropertyProviderConnection relatedDataProvider =
               new RelatedPropertyProviderConnection(dataProvider, supplier,
                     repository);

         RelatedLengthProviderConnection relatedLengthDataProvider =
               new RelatedLengthProviderConnection(relatedDataProvider,
                     repository);

         return relatedLengthDataProvider;
      }
   }
}
