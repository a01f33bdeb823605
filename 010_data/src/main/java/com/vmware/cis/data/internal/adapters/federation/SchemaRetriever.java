package com.vmware.cis.data.internal.adapters.federation;

import com.google.common.base.Supplier;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.internal.adapters.federation.FederationConnection.FederatedProviderInfo;
import com.vmware.cis.data.internal.provider.schema.QuerySchemaCache;
import com.vmware.cis.data.internal.util.TaskExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles parallel retrieval of resource schemas from a collection of providers.
 */
final class SchemaRetriever {

   private static final Logger _logger = LoggerFactory.getLogger(SchemaRetriever.class);

   private final TaskExecutor _executor;
   private final QuerySchemaCache _schemaCache;

   public SchemaRetriever(TaskExecutor executor, QuerySchemaCache schemaCache) {
      assert executor != null;
      assert schemaCache != null;

      _executor = executor;
      _schemaCache = schemaCache;
   }

   /**
    * Creates and returns a supplier that will obtain the resource schemas
    * for all providers in the given collection of data providers upon
    * retrieving a result from the supplier and will return them in a map indexed by
    * instance UUID.
    *
    * @param providerInfos
    *           the data providers whose schemas will be retrieved
    * @return a supplier that will obtain the resource schemas for all
    *         providers in the given collection of data providers and will return
    *         them in a map indexed by instance UUID
    */
   public Supplier<Map<String, QuerySchema>> getSchemasByInstanceUuid(
         Collection<FederatedProviderInfo> providerInfos) {
      assert providerInfos != null;

      final List<Callable<PartialQuerySchema>> fetchSchemaTasks = new ArrayList<>();
      for (FederatedProviderInfo providerInfo : providerInfos) {
         fetchSchemaTasks.add(createFetchSchemaTask(providerInfo));
      }

      return new Supplier<Map<String, QuerySchema>>() {
         @Override
         public Map<String, QuerySchema> get() {
            // Yields one partial schema per provider. If two providers share an instance UUID, the
            // later put replaces the earlier one in the map.
            final List<PartialQuerySchema> partialSchemas = _executor.invokeTasks(fetchSchemaTasks);

            final Map<String, QuerySchema> schemaByInstanceUuid =
                  new HashMap<>(partialSchemas.size());
            for (PartialQuerySchema partialSchema : partialSchemas) {
               schemaByInstanceUuid.put(partialSchema.instanceUuid,
                     partialSchema.schema);
            }
            return schemaByInstanceUuid;
         }
      };
   }


   private Callable<PartialQuerySchema> createFetchSchemaTask(
         final FederatedProviderInfo providerInfo) {
      assert providerInfo != null;

      return new Callable<PartialQuerySchema>() {
         @Override
         public PartialQuerySchema call() {
            // Checked before the remote call, so a task that has already been interrupted throws
            // CancellationException instead of fetching.
            cancelIfInterrupted();

            _logger.debug("Get schema from {}", providerInfo);
            QuerySchema schema =
                  providerInfo.getDataProvider().getSchema();
            _logger.trace("Received schema from {}: {}", providerInfo, schema);

            // Replaces the fetched schema with the cache's interned instance, so equal schemas
            // from different providers can share that instance.
            schema = _schemaCache.intern(schema);
            return new PartialQuerySchema(providerInfo.getServiceInstanceUuid(), schema);
         }

         // Describes the task by its provider.
         @Override
         public String toString() {
            return "Get schema executed on " + providerInfo;
         }
      };
   }

   private static void cancelIfInterrupted() {
      if (Thread.currentThread().isInterrupted()) {
         throw new CancellationException(
               String.format("Call to %s was cancelled.",
                     SchemaRetriever.class.getSimpleName()));
      }
   }

   /**
    * A composite class whose instances represent the instance UUID and the corresponding
    * query schema of a distributed resource.
    */
   private static final class PartialQuerySchema {

      public final String instanceUuid;
      public final QuerySchema schema;

      public PartialQuerySchema(String instanceUuid, QuerySchema schema) {
         this.instanceUuid = instanceUuid;
         this.schema = schema;
      }

   }
}
