package com.vmware.cis.data.internal.adapters.tagging;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.adapters.vapi.VapiPropertyValueConverter;
import com.vmware.cis.data.internal.adapters.vapi.impl.DefaultVapiPropertyValueConverter;
import com.vmware.cis.data.internal.adapters.vapi.impl.VapiDataProviderConnection;
import com.vmware.cis.data.internal.provider.schema.QuerySchemaCache;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.std.errors.OperationNotFound;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The tag data provider converts EVDATIX 1 queries to EVDATIX 2 queries against the
 * Tagging REST API.
 *
 */
public final class TagDataProvider implements DataProvider {

   private static final Logger _logger = LoggerFactory.getLogger(TagDataProvider.class);

   private static final String SERVER_GUID_GLOBAL = "GLOBAL";

   /**
    * Must be initialized before LEGACY_SCHEMA, because addDerivedModels reads this map during
    * class initialization.
    */
   private static final Map<String, TaggingModelDerivation> _derivationByModel;
   static {
      final Map<String, TaggingModelDerivation> m = new LinkedHashMap<>();
      m.put("inventoryservice:InventoryServiceCategory", TaggingModelDerivation.INVSVC_CATEGORY_DERIVATION);
      m.put("inventoryservice:InventoryServiceTag", TaggingModelDerivation.INVSVC_TAG_DERIVATION);
      _derivationByModel = Collections.unmodifiableMap(m);
   }

   /**
    * Compared by identity in create to detect that the legacy fallback was chosen.
    */
   private static final QuerySchema LEGACY_SCHEMA = addDerivedModels(LegacyTagDataProvider.SCHEMA);

   private static final VapiPropertyValueConverter _valueConverter = new DefaultVapiPropertyValueConverter();

   private final DataProvider _evdatix2Provider;
   private final QuerySchema _schema;

   /**
    * Create a new tagging data provider over the given tagging VAPI service
    * endpoint. Uses the supplied cache to cache tags metamodel information.
    */
   public static DataProvider create(
         ApiProvider apiProvider,
         URI endpointUri,
         String serviceTypeAndVersion,
         QuerySchemaCache schemaCache) {
      assert apiProvider != null;
      assert endpointUri != null;
      assert serviceTypeAndVersion != null;
      assert schemaCache != null;

      // return an object conforming to the common DataProvider interface
      // that contains both the native and the derived model schema
      final boolean useUnqualifiedProps = true;
      final DataProvider nativeProvider = new VapiDataProviderConnection(apiProvider, _valueConverter, endpointUri);
      final DataProvider legacyProvider = new LegacyTagDataProvider(apiProvider, endpointUri);

      final Callable<QuerySchema> schemaGet = new TagSchemaRetriever(nativeProvider, endpointUri);
      // The key holds only the service type and version. Endpoints that report the same value
      // therefore share one cached schema, and with it the native-or-legacy choice.
      final String schemaKey = "TagDataProvider:" + serviceTypeAndVersion;
      final QuerySchema schema = schemaCache.get(schemaKey, schemaGet);
      // Reference comparison: only the exact LEGACY_SCHEMA instance selects the legacy provider.
      // Any other schema selects the native provider.
      final DataProvider evdatix2Provider = (schema == LEGACY_SCHEMA) ? legacyProvider : nativeProvider;

      return new TagDataProvider(evdatix2Provider, schema);
   }

   private TagDataProvider(
         DataProvider evdatix2Provider,
         QuerySchema schema) {
      assert evdatix2Provider != null;
      assert schema != null;

      _evdatix2Provider = evdatix2Provider;
      _schema = schema;
   }

   @Override
   public ResultSet executeQuery(final Query query) {
      assert query != null;

      final String model = getModel(query.getResourceModels());
      // A model without a derivation is sent unchanged to the EVDATIX 2 provider.
      final TaggingModelDerivation derivation = _derivationByModel.get(model);
      if (derivation != null) {
         // For derived models, let the derivation translate the query
         // to the corresponding tagging query on the native model, perform
         // that query on the tagging REST API and then let the derivation
         // translate the result.
         final Query evdatix2Query = derivation.translateQuery(query);
         final ResultSet evdatix2Result = _evdatix2Provider.executeQuery(evdatix2Query);
         final ResultSet result = derivation.translateResult(evdatix2Result, query);
         return result;
      }
      return _evdatix2Provider.executeQuery(query);
   }

   @Override
   public QuerySchema getSchema() {
      return _schema;
   }

   @Override
   public String toString() {
      return _evdatix2Provider.toString();
   }

   /**
    * Returns the name of the single resource model from the supplied list.
    * <p>
    * Precondition: model count is 1.
    *
    * @param resourceModels list of a single resource model name.
    * @return the name of the single resource model from the supplied list.
    */
   private static String getModel(Collection<String> resourceModels) {
      // An empty list is rejected only by the assertion. With assertions disabled,
      // iterator().next() throws NoSuchElementException.
      assert resourceModels != null;
      assert !resourceModels.isEmpty();

      if (resourceModels.size() > 1) {
         throw new IllegalArgumentException("Multiple models in tagging query: " + resourceModels);
      }
      return resourceModels.iterator().next();
   }

   /**
    * Returns a query schema that combines the list of models supported natively
    * by the tagging service (and their corresponding properties) with the list
    * of models that are emulated by the tagging data provider
    * ({@link TagDataProvider}) .
    */
   private static QuerySchema addDerivedModels(QuerySchema nativeSchema) {
      assert nativeSchema != null;

      // Derived models are added after the native ones, so a derived model with the same name as a
      // native model replaces the native entry.
      final Map<String, QuerySchema.ModelInfo> infoByName = new LinkedHashMap<>(
            nativeSchema.getModels().size() + _derivationByModel.size());
      infoByName.putAll(nativeSchema.getModels());
      for (final TaggingModelDerivation d : _derivationByModel.values()) {
         infoByName.putAll(d.getSchema().getModels());
      }
      return QuerySchema.forModels(infoByName);
   }

   /**
    * A callable that retrieves the query schema from a REST provider.
    * <p>
    * If the REST provider does not have the Tagging REST API, this callable
    * returns the legacy schema, else the native schema of the Tagging REST API
    * extended with the derived models.
    */
   private static final class TagSchemaRetriever implements Callable<QuerySchema> {
      private final DataProvider _provider;
      private final URI _endpointUri;

      TagSchemaRetriever(DataProvider provider, URI endpointUri) {
         assert provider != null;
         assert endpointUri != null;

         _provider = provider;
         _endpointUri = endpointUri;
      }

      @Override
      public QuerySchema call() {
         try {
            final QuerySchema nativeSchema = _provider.getSchema();
            final QuerySchema enhancedSchema = addDerivedModels(nativeSchema);
            _logger.info("Tag & category data will be retrieved from native data provider at {}", _endpointUri);
            return enhancedSchema;
         } catch (OperationNotFound ex) {
            _logger.info("Tag & category data will be retrieved via legacy adapter to {}", _endpointUri);
            return LEGACY_SCHEMA;
         }

      }

      @Override
      public String toString() {
         return "Get schema from " + _endpointUri;
      }
   }
}
