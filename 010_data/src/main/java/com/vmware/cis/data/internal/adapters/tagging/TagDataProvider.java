/*
 * Serves tag and category queries over vAPI by choosing one backing provider when it is created.
 * create builds both a schema-caching native provider and a legacy provider, then obtains the
 * schema from the cache under a key built from the service type and version, with
 * TagSchemaRetriever as the loader. If the resulting schema is the LEGACY_SCHEMA instance itself,
 * queries go to the legacy provider. executeQuery accepts exactly one model per query.
 * Inventoryservice models are rewritten through their TaggingModelDerivation, and any other model
 * passes through unchanged.
 */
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
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link DataProvider} for tag and category data.
 * <br/><br/>
 * Depending on the schema of the native service, the provider delegates to either:
 * <ul>
 *  <li>a EVDATIX2 {@link DataProvider} using a schema-caching vAPI connection</li>
 *  <li>a {@link DataProvider} using a legacy vAPI connection,
 *      {@link LegacyTagDataProvider}</li>
 * </ul>
 * <br/><br/>
 * Tagging and InventoryService Tagging models both are supported
 */
public final class TagDataProvider implements DataProvider {

   private static final Logger _logger = LoggerFactory.getLogger(TagDataProvider.class);

   /**
    * Mapping of derivations for modelIds ( e.g. inventoryservice:InventoryServiceCategory ) to
    * TaggingModelDerivations
    */
   private static final Map<String, TaggingModelDerivation> _derivationByModel;

   /**
    * Names of native models kept by onlyGlobalModels; every other native model is left out of the
    * exposed schema.
    */
   private static final Collection<String> _globalModels;

   static {
      // Insertion order here sets the order in which addDerivedModels adds the derived models.
      final Map<String, TaggingModelDerivation> derivationByModel = new LinkedHashMap<>();

      derivationByModel.put(           "inventoryservice:InventoryServiceCategory",
                                       TaggingModelDerivation.INVSVC_CATEGORY_DERIVATION);

      derivationByModel.put(               "inventoryservice:InventoryServiceTag",
                                           TaggingModelDerivation.INVSVC_TAG_DERIVATION);

      _derivationByModel = Collections.unmodifiableMap(derivationByModel);

      // Model ids to expose in addition to derived modelIds.
      final List<String> globalModels  = Arrays.asList(
                                                       "com.vmware.cis.tagging.CategoryModel",
                                                       "com.vmware.cis.tagging.TagModel");

      _globalModels = Collections.unmodifiableList(globalModels);
   }

   /**
    * Despite the name, this holds the legacy provider when create matched LEGACY_SCHEMA.
    */
   private final DataProvider _evdatix2Provider;

   /**
    * Static initializers run in textual order, so this line relies on the static block above
    * having filled _derivationByModel. If it were placed before that block, addDerivedModels would
    * read null.
    */
   private static final QuerySchema LEGACY_SCHEMA = addDerivedModels(LegacyTagDataProvider.SCHEMA);

   private final QuerySchema _schema;

   public static DataProvider create(
      final ApiProvider apiProvider,
      final URI endpointUri,
      final String serviceTypeAndVersion,
      final QuerySchemaCache schemaCache,
      final Locale locale,
      final int readTimeout)
   {
      assert apiProvider != null;
      assert endpointUri != null;
      assert serviceTypeAndVersion != null;
      assert schemaCache != null;

      final boolean useUnqualifiedProps = true;

      // This provider both answers native queries and supplies the native schema to
      // TagSchemaRetriever.
      final DataProvider evdatix2Provider =
         SchemaCachingDataProviderFactory.newSchemaCachingDataProvider(
            new VapiDataProviderConnection(
               apiProvider,
               endpointUri,
               true,
               locale,
               readTimeout),
            schemaCache,
            serviceTypeAndVersion);

      // Built before the schema is known, so that either provider can be passed to the
      // constructor.
      final DataProvider legacyProvider =
         new LegacyTagDataProvider(apiProvider, endpointUri);

      final Callable<QuerySchema> schemaGet =
         new TagDataProvider.TagSchemaRetriever(evdatix2Provider, endpointUri);

      final String schemaKey = "TagDataProvider:"
         + serviceTypeAndVersion;

      // The retriever is handed to the cache as the loader that produces the schema for this key.
      final QuerySchema schema = schemaCache.get(schemaKey, schemaGet);

      // The comparison is by reference, so only the exact LEGACY_SCHEMA object selects the legacy
      // provider; an equal but different schema would select the native one.
      return
         new TagDataProvider(
            schema == LEGACY_SCHEMA ? legacyProvider : evdatix2Provider,
            schema);
   }

   private TagDataProvider(
      final DataProvider evdatix2Provider,
      final QuerySchema schema)

   {
      assert evdatix2Provider != null;
      assert schema != null;

      _evdatix2Provider = evdatix2Provider;
      _schema = schema;
   }

   @Override
   public ResultSet executeQuery(final Query query) {
      assert query != null;

      final String model = getModel(query.getResourceModels());

      // Models missing from the map get null here. For example, "com.vmware.cis.tagging.TagModel"
      // has no derivation and goes straight to the delegate.
      final TaggingModelDerivation derivation = _derivationByModel.get(model);

      if (derivation != null) {
         // The derivation rewrites the query into native model and property names before it is
         // executed.
         final Query evdatix2Query = derivation.translateQuery(query);

         final ResultSet evdatix2Result = _evdatix2Provider.executeQuery(evdatix2Query);

         // The original query is passed along with the result so the rows can be mapped back to
         // the properties the caller asked for.
         final ResultSet result = derivation.translateResult(evdatix2Result, query);

         return result;

      } else {
         return _evdatix2Provider.executeQuery(query);
      }
   }

   @Override
   public QuerySchema getSchema() {
      return _schema;
   }

   @Override
   public String toString() {
      return _evdatix2Provider.toString();
   }

   private static String getModel(final Collection<String> resourceModels) {
      assert resourceModels != null;
      // With assertions disabled, an empty collection makes iterator().next() throw
      // NoSuchElementException.
      assert !resourceModels.isEmpty();

      // For example, a query over both "inventoryservice:InventoryServiceTag" and
      // "com.vmware.cis.tagging.TagModel" is rejected, because a single derivation cannot cover
      // both.
      if (resourceModels.size() > 1) {
         throw new IllegalArgumentException("Multiple models in tagging query: " + resourceModels);
      }

      return resourceModels.iterator().next();
   }

   private static QuerySchema addDerivedModels(final QuerySchema nativeSchema) {
      assert nativeSchema != null;

      final Map<String, QuerySchema.ModelInfo> models = new LinkedHashMap<>(nativeSchema.getModels().size() + _derivationByModel.size());

      // Add models from native schema
      models.putAll(nativeSchema.getModels());

      // Add derived models
      for (final TaggingModelDerivation derivation : _derivationByModel.values()) {
         // putAll runs after the native models are added, so a derived model with the same name as
         // a native one replaces it.
         models.putAll(derivation.getSchema().getModels());
      }

      return QuerySchema.forModels(models);
   }

   /**
    * Returns the schema that contains only global models.
    * @param schema incoming schema
    * @return the filtered schema
    */
   private static QuerySchema onlyGlobalModels(final QuerySchema schema) {
      assert schema != null;

      final Map<String, QuerySchema.ModelInfo> models = new LinkedHashMap<>();
      // Keeps only the models named in _globalModels and in the native schema's order; a global
      // model the native schema lacks is simply absent.
      for (final String modelName : schema.getModels().keySet()) {
         if (_globalModels.contains(modelName)) {

            final QuerySchema.ModelInfo modelInfo = schema.getModels().get(modelName);
            models.put(modelName, modelInfo);
         }
      }

      return QuerySchema.forModels(models);
   }

   /**
    * Retrieves tagging schema from the native data provider.
    * <br/><br/>
    * If an <code>com.vmware.vapi.std.errors.OperationNotFound</code> occurs
    * during the retrieval, the {@link TagDataProvider#LEGACY_SCHEMA} is
    * returned.
    */
   private static final class TagSchemaRetriever implements Callable<QuerySchema> {

      private final DataProvider _provider;
      private final URI _endpointUri;

      TagSchemaRetriever(final DataProvider provider, final URI endpointUri) {
         assert provider != null;
         assert endpointUri != null;

         _provider = provider;
         _endpointUri = endpointUri;
      }


      /**
       * Only OperationNotFound switches to the legacy path; any other exception thrown by
       * getSchema propagates out of call.
       */
      @Override
      public QuerySchema call() {
         try {
            final QuerySchema nativeSchema = _provider.getSchema();

            // Filtering happens before derivation, so the exposed schema holds the global models
            // plus the models from each derivation's schema.
            final QuerySchema globalModelSchema = onlyGlobalModels(nativeSchema);

            final QuerySchema enhancedSchema = addDerivedModels(globalModelSchema);

            _logger.info("Tag & category data will be retrieved from native data provider at {}",
                         _endpointUri);
            return enhancedSchema;

         } catch (final OperationNotFound ex) {
             _logger.info("Tag & category data will be retrieved via legacy adapter to {}",
                          _endpointUri);
            // Returns the shared constant instead of a new schema, which is what the reference
            // check in create depends on.
            return LEGACY_SCHEMA;
         }
      }

      @Override
      public String toString() {
         // Names the endpoint the schema is loaded from.
         return "Get schema from " + _endpointUri;
      }
   }
}
