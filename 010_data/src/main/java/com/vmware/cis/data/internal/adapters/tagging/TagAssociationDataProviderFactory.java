package com.vmware.cis.data.internal.adapters.tagging;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.adapters.vapi.impl.VapiDataProviderConnection;
import com.vmware.cis.data.internal.adapters.vmomi.impl.SchemaCachingDataProviderFactory;
import com.vmware.cis.data.internal.provider.schema.QuerySchemaCache;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.std.errors.OperationNotFound;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates {@link DataProvider} instances that expose the tag association
 * models.
 * <br/><br/>
 * Depending on the schema of the native service, the factory creates either:
 * <ul>
 *  <li>a EVDATIX2 {@link DataProvider} using a schema-caching vAPI connection</li>
 *  <li>a {@link DataProvider} using a legacy vAPI connection,
 *      {@link LegacyTagAssociationDataProvider}</li>
 * </ul>
 * <br/><br/>
 * Tagging and InventoryService Tagging models both are supported
 */
public final class TagAssociationDataProviderFactory {

   private static final Logger _logger =
      LoggerFactory.getLogger(TagAssociationDataProviderFactory.class);

   /**
    * Sentinel: the schema retriever returns this exact instance when the native service lacks the
    * tag association model, and createProvider tests for it by identity. It declares properties of
    * both the TagAssociationModel and the InventoryServiceTagAssociation model.
    */
   private static final QuerySchema LEGACY_SCHEMA;
   static {
      final Map<String, QuerySchema.PropertyInfo> props = new LinkedHashMap<>();
      props.put(TagAssociationModels.PROPERTY_TAG_ASSOCIATION_TAG_ID,
         QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.ID));
      props.put(TagAssociationModels.PROPERTY_TAG_ASSOCIATION_OBJECT_ID,
         QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.ID));
      props.put("inventoryservice:InventoryServiceTagAssociation/tag",
         QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.ID));
      props.put("inventoryservice:InventoryServiceTagAssociation/entity",
         QuerySchema.PropertyInfo.forFilterableProperty(QuerySchema.PropertyType.ID));

      LEGACY_SCHEMA = QuerySchema.forProperties(props);
   }

   private final QuerySchemaCache _schemaCache;
   private final TaggableEntityReferenceConverter _entityConverter;

   /**
    * Creates factory for tagging data providers.
    *
    * @param schemaCache schema cache; must not be null
    * @param entityConverter converter from evdaTix2 references to domain-specific references;
    *           must not be null
    */
   public TagAssociationDataProviderFactory(
      final QuerySchemaCache schemaCache,
      final TaggableEntityReferenceConverter entityConverter)
   {
      assert schemaCache != null;
      assert entityConverter != null;

      _schemaCache = schemaCache;
      _entityConverter = entityConverter;
   }

   /**
    * Creates a {@link DataProvider} for tag association data.
    * <br/><br/>
    * The provider is created using either:
    * <ul>
    *  <li>a vAPI connection that uses schema caching</li>
    *  <li>a legacy vAPI adapter</li>
    * </ul>
    *
    * @param apiProvider vAPI provider; must not be null
    * @param endpointUri connection endpoint; must not be null
    * @param serviceTypeAndVersion EVDATIX2 service's type and version; must not
    *            be null
    * @param serverGuid VC instance's unique identifier
    * @param locale the locale used for translatable messages; must not be null
    * @param readTimeout the maximum amount of time to wait for a response
    * @return data provider
    */
   public DataProvider createProvider(
      final ApiProvider apiProvider,
      final URI endpointUri,
      final String serviceTypeAndVersion,
      final String serverGuid,
      final Locale locale,
      final int readTimeout)
   {
      assert apiProvider != null;
      assert endpointUri != null;
      assert serviceTypeAndVersion != null;
      assert serverGuid != null;
      assert locale != null;

      // Built before the cache lookup because the schema retriever probes it. When the legacy
      // schema is chosen, it is not used for queries.
      final DataProvider nativeProvider =
         createNativeProvider(apiProvider,
                              endpointUri,
                              serverGuid,
                              locale,
                              readTimeout,
                              serviceTypeAndVersion);

      final Callable<QuerySchema> schemaGet =
         new TagAssociationDataProviderFactory.TagAssociationSchemaRetriever(nativeProvider,
                                                                             endpointUri);

      // The key holds only the service type and version, not the endpoint, so endpoints reporting
      // the same version share one cache entry and one native-or-legacy decision.
      final String schemaKey = "TagAssociationDataProvider:"
         + serviceTypeAndVersion;

      final QuerySchema schema = _schemaCache.get(schemaKey, schemaGet);

      // Identity comparison: it holds only while the cache hands back the very instance the
      // retriever returned.
      final DataProvider provider =
         schema == LEGACY_SCHEMA ?
            createLegacyProvider(apiProvider, endpointUri, serverGuid)
            : nativeProvider;

      // Wrapper so getSchema reports the cached schema (filtered or legacy) instead of the
      // delegate's own. Queries and toString go straight to the delegate.
      return new DataProvider() {

         @Override
         public ResultSet executeQuery(final Query query) {
            assert query != null;

            return provider.executeQuery(query);
         }

         @Override
         public QuerySchema getSchema() {
            return schema;
         }

         @Override
         public String toString() {
            return provider.toString();
         }
      };
   }

   /**
    * Creates native data provider.
    *
    * @param apiProvider vAPI provider; must not be null
    * @param endpointUri connection endpoint; must not be null
    * @param serverGuid VC instance's unique identifier
    * @param locale the locale used for translatable messages
    * @param readTimeout the maximum amount of time to wait for a response
    * @param serviceTypeAndVersion EVDATIX2 service's type and version, used as
    *           schema cache key
    * @return data provider over vAPI connection with schema caching
    */
   private DataProvider createNativeProvider(
      final ApiProvider apiProvider,
      final URI endpointUri,
      final String serverGuid,
      final Locale locale,
      final int readTimeout,
      final String serviceTypeAndVersion)
   {
      assert apiProvider != null;
      assert endpointUri != null;
      assert serverGuid != null;

      final DataProvider provider =
         SchemaCachingDataProviderFactory.newSchemaCachingDataProvider(
            new VapiDataProviderConnection(apiProvider,
                                           endpointUri,
                                           true,
                                           locale,
                                           readTimeout),
            _schemaCache,
            serviceTypeAndVersion);

      // Both the native and the legacy path are wrapped this way, so entity conversion and
      // serverGuid apply whichever connection serves the data.
      return new InvSvcTagAssociationDataProviderConnection(provider,
                                                            _entityConverter,
                                                            serverGuid);
   }

   /**
    * Creates {@link DataProvider} using a legacy vAPI connection.
    *
    * @param apiProvider vAPI provider; must not be null
    * @param endpointUri connection endpoint; must not be null
    * @param serverGuid VC instance's unique identifier; must not be null
    * @return data provider over legacy vAPI connection
    */
   private DataProvider createLegacyProvider(
      final ApiProvider apiProvider,
      final URI endpointUri,
      final String serverGuid)
   {
      assert apiProvider != null;
      assert endpointUri != null;
      assert serverGuid != null;

      DataProvider provider = new LegacyTagAssociationDataProvider(apiProvider, endpointUri);

      return new InvSvcTagAssociationDataProviderConnection(provider, _entityConverter, serverGuid);
   }

   /**
    * Creates {@link Callable} to retrieve the schema from the native data
    * provider.
    */
   private static final class TagAssociationSchemaRetriever implements Callable<QuerySchema> {

      private final DataProvider _provider;
      private final URI _endpoint;

      TagAssociationSchemaRetriever(final DataProvider provider, final URI endpoint) {
         assert provider != null;
         assert endpoint != null;

         _provider = provider;
         _endpoint = endpoint;
      }

      /**
       * Retrieves tag association schema from the native data provider.
       * <br/><br/>
       * If the native data provider does not have {@link TagAssociationModels#MODEL_TAG_ASSOCIATION} model
       * in its schema, the method returns the {@link TagAssociationDataProviderFactory#LEGACY_SCHEMA}.
       * <p/>
       * If the resulting schema is {@link TagAssociationDataProviderFactory#LEGACY_SCHEMA},
       * it indicates that the {@link LegacyTagAssociationDataProvider} should be used.
       */
      @Override
      public QuerySchema call() {
         final QuerySchema schema = getSchema();

         if (schema == LEGACY_SCHEMA) {
            _logger.info("Tag association data will be retrieved via legacy adapter to {}",
                         _endpoint);
         } else {
            _logger.info("Tag association data will be retrieved from native data provider at {}",
                         _endpoint);
         }
         return schema;
      }

      /**
       * Retrieves tag association schema from the native data provider.
       * <br/><br/>
       * If an <code>com.vmware.vapi.std.errors.OperationNotFound</code>
       * occurs during the retrieval, the method returns the
       * {@link TagAssociationDataProviderFactory#LEGACY_SCHEMA}.
       *
       * @return schema
       */
      private QuerySchema getSchema() {
         try {

            // Check if com.vmware.cis.tagging.TagAssociationModel exists in the schema
            final QuerySchema schema = _provider.getSchema();
            // Only the EVDATIX2 TagAssociationModel decides the path. A native schema with just the
            // inventoryservice association model still gets the legacy schema.
            if (hasModel(schema, TagAssociationModels.MODEL_TAG_ASSOCIATION)) {
               return onlyTagAssociationModel(schema);
            } else {
               // The tag association model might not be present in the EVDATIX2 service
               return LEGACY_SCHEMA;
            }
         } catch (final OperationNotFound ex) {
            // Legacy service, so use the legacy schema
            return LEGACY_SCHEMA;
         }
      }

      @Override
      public String toString() {
         return "Get schema from " + _endpoint;
      }
   }

   /**
    * Checks whether the given model is present in the schema.
    *
    * @param schema schema to check
    * @param model model to check
    * @return true if model is found in the schema , false otherwise
    */
   private static boolean hasModel(final QuerySchema schema, final String model) {
      assert schema != null;
      assert model != null;

      return schema.getModels().containsKey(model);
   }

   /**
    * Returns the schema that contains only the tag association models.
    * @param schema incoming schema
    * @return the filtered schema
    */
   private static QuerySchema onlyTagAssociationModel(final QuerySchema schema) {
      assert schema != null;

      // Drops every other native model and keeps native order. Example: native {A,
      // TagAssociationModel, B, InventoryServiceTagAssociation} yields {TagAssociationModel,
      // InventoryServiceTagAssociation}.
      final Map<String, QuerySchema.ModelInfo> models = new LinkedHashMap<>();
      for (final String modelName : schema.getModels().keySet()) {
         if (TagAssociationModels.MODEL_TAG_ASSOCIATION.equals(modelName)
               || "inventoryservice:InventoryServiceTagAssociation".equals(modelName)) {

            final QuerySchema.ModelInfo modelInfo = schema.getModels().get(modelName);
            models.put(modelName, modelInfo);
         }
      }

      return QuerySchema.forModels(models);
   }

}
