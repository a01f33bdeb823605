/*
 * Answers which providers serve a model or a property from schemas that are gathered lazily. The
 * first lookup calls load, which asks each provider once for its schema. It keeps the schemas it
 * gets in provider order and merges them into one union schema. The lookup methods then scan that
 * per-provider map in order. Property lookups go through findInfo, which falls back from a path
 * such as "config/name" to "config".
 */
package com.vmware.cis.data.internal.provider;

import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.QuerySchema.ModelInfo;
import com.vmware.cis.data.api.QuerySchema.PropertyInfo;
import com.vmware.cis.data.internal.provider.util.SchemaUtil;
import com.vmware.cis.data.provider.DataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link ProviderBySchemaLookup} over a fixed set of providers. Their
 * schemas are read once, on first use. A provider whose schema cannot be read
 * is logged and left out, so the others stay usable.
 */
public final class ProviderRepository implements ProviderBySchemaLookup {

   private static final Logger _logger = LoggerFactory.getLogger(ProviderRepository.class);

   /**
    * Copied at construction, so later changes to the caller's collection do not change the
    * providers asked.
    */
   private final List<DataProvider> _providers;
   /**
    * Null until load finishes. Volatile so that a thread reading it outside the lock sees the
    * whole map built by another thread.
    */
   private volatile Map<DataProvider, QuerySchema> _schemaByProvider;
   /**
    * Written in load before _schemaByProvider, so a reader that sees a non-null map also sees the
    * merged schema.
    */
   private volatile QuerySchema _schema;

   private ProviderRepository(Collection<DataProvider> providers) {
      _providers = new ArrayList<>(providers);
   }

   public static ProviderBySchemaLookup forProviders(Collection<DataProvider> providers) {
      Validate.notNull(providers);
      Validate.noNullElements(providers);
      return new ProviderRepository(providers);
   }

   @Override
   public QuerySchema getSchema() {
      // load must run first; _schema stays null until then.
      load();
      return _schema;
   }

   @Override
   public List<DataProvider> getProvidersForModel(String resourceModel) {
      List<DataProvider> result = new ArrayList<>();
      // The LinkedHashMap keeps provider order, so results come in provider order with left-out
      // providers skipped.
      for (Map.Entry<DataProvider, QuerySchema> entry : load().entrySet()) {
         if (entry.getValue().getModels().containsKey(resourceModel)) {
            result.add(entry.getKey());
         }
      }
      return result;
   }

   @Override
   public List<DataProvider> getProvidersForProperty(String resourceModel,
         String simpleProperty) {
      List<DataProvider> result = new ArrayList<>();
      for (Map.Entry<DataProvider, QuerySchema> entry : load().entrySet()) {
         if (findInfo(entry.getValue(), resourceModel, simpleProperty) != null) {
            result.add(entry.getKey());
         }
      }
      return result;
   }

   @Override
   public PropertyInfo getPropertyInfo(String resourceModel, String simpleProperty) {
      // The first provider in order that knows the property wins; later providers are not
      // consulted even if their info differs.
      for (QuerySchema schema : load().values()) {
         PropertyInfo info = findInfo(schema, resourceModel, simpleProperty);
         if (info != null) {
            return info;
         }
      }
      return null;
   }

   /**
    * Looks the property up, or else the longest property it is a path below.
    */
   private static PropertyInfo findInfo(QuerySchema schema, String resourceModel,
         String simpleProperty) {
      ModelInfo model = schema.getModels().get(resourceModel);
      if (model == null) {
         return null;
      }
      String property = simpleProperty;
      while (true) {
         PropertyInfo info = model.getProperties().get(property);
         if (info != null) {
            return info;
         }
         // Example: "a/b/c" tries "a/b/c", then "a/b", then "a". "a" has no slash (index -1), so
         // the loop stops there.
         int slash = property.lastIndexOf('/');
         // A slash at index 0 also stops the loop, so "/x" is tried only as written and an empty
         // name is never looked up.
         if (slash <= 0) {
            return null;
         }
         property = property.substring(0, slash);
      }
   }

   private Map<DataProvider, QuerySchema> load() {
      // Fast path: one volatile read into a local, with no locking once the schemas are loaded.
      Map<DataProvider, QuerySchema> loaded = _schemaByProvider;
      if (loaded != null) {
         return loaded;
      }
      synchronized (this) {
         // Checked again under the lock so that only one thread builds the schemas.
         if (_schemaByProvider != null) {
            return _schemaByProvider;
         }
         Map<DataProvider, QuerySchema> schemas = new LinkedHashMap<>();
         // Merging starts from an empty schema, so with no usable provider getSchema still returns
         // an empty, non-null schema.
         QuerySchema merged = QuerySchema.forModels(Collections.<String, ModelInfo>emptyMap());
         for (DataProvider provider : _providers) {
            QuerySchema schema;
            try {
               // Only a RuntimeException is caught. The failing provider then gets no entry and
               // adds nothing to the union, so lookups treat it as having no models.
               schema = provider.getSchema();
            } catch (RuntimeException ex) {
               _logger.error("Could not retrieve the schema of data provider {}; it is left out",
                     provider, ex);
               continue;
            }
            // A null schema also leaves the provider out, but without a log entry.
            if (schema == null) {
               continue;
            }
            schemas.put(provider, schema);
            merged = SchemaUtil.merge(merged, schema);
         }
         // _schema is set before the volatile map is published; the fast path relies on this
         // order.
         _schema = merged;
         _schemaByProvider = Collections.unmodifiableMap(schemas);
         return _schemaByProvider;
      }
   }
}
