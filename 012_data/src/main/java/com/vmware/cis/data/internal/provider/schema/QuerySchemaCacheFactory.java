/*
 * Builds the two QuerySchemaCache variants. One loads on every call and interns nothing; the other
 * is backed by concurrent maps, keeps one schema per key and makes equal schemas share an
 * instance. Both load through the same helper, which leaves unchecked failures as they are and
 * wraps checked ones.
 */
package com.vmware.cis.data.internal.provider.schema;

import com.vmware.cis.data.api.QuerySchema;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Creates {@link QuerySchemaCache} instances.
 */
public final class QuerySchemaCacheFactory {

   private QuerySchemaCacheFactory() {
   }

   /**
    * @return a cache that keeps nothing: every get calls the loader
    */
   public static QuerySchemaCache createNoOpCache() {
      return new QuerySchemaCache() {
         @Override
         public QuerySchema get(String key, Callable<QuerySchema> loader) {
            return load(loader);
         }

         @Override
         public QuerySchema intern(QuerySchema schema) {
            return schema;
         }
      };
   }

   /**
    * @return a cache that keeps every loaded schema for its lifetime
    */
   public static QuerySchemaCache createCache() {
      return new MapQuerySchemaCache();
   }

   private static QuerySchema load(Callable<QuerySchema> loader) {
      try {
         return loader.call();
      } catch (RuntimeException ex) {
         throw ex;
      } catch (Exception ex) {
         throw new RuntimeException("Failed to retrieve query schema", ex);
      }
   }

   private static final class MapQuerySchemaCache implements QuerySchemaCache {
      private final ConcurrentMap<String, QuerySchema> _schemaByKey =
            new ConcurrentHashMap<>();
      private final ConcurrentMap<QuerySchema, QuerySchema> _interned =
            new ConcurrentHashMap<>();

      @Override
      public QuerySchema get(String key, Callable<QuerySchema> loader) {
         // This lookup takes no lock. The key must not be null, because ConcurrentHashMap rejects
         // null keys.
         QuerySchema schema = _schemaByKey.get(key);
         if (schema != null) {
            return schema;
         }
         // Loaded outside the map lock: two concurrent misses may both load.
         schema = intern(load(loader));
         // If another thread stored a schema for this key first, that instance is returned and
         // this one is dropped, so every caller sees one instance per key. A loader failure throws
         // before this point, so nothing is stored and the next get loads again.
         QuerySchema previous = _schemaByKey.putIfAbsent(key, schema);
         return previous != null ? previous : schema;
      }

      @Override
      public QuerySchema intern(QuerySchema schema) {
         if (schema == null) {
            return null;
         }
         // Sharing is decided by equals and hashCode: the first schema stored wins, and later
         // equal schemas are answered with it.
         QuerySchema previous = _interned.putIfAbsent(schema, schema);
         return previous != null ? previous : schema;
      }
   }
}
