package com.vmware.cis.data.internal.adapters.federation;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.api.SortCriterion;
import com.vmware.cis.data.internal.provider.merge.ChildModelQueries;
import com.vmware.cis.data.internal.provider.schema.QuerySchemaCache;
import com.vmware.cis.data.internal.provider.util.SchemaUtil;
import com.vmware.cis.data.internal.util.TaskExecutor;
import com.vmware.cis.data.internal.util.TaskExecutor.ErrorHandlingPolicy;
import com.vmware.cis.data.provider.DataProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A data provider over the providers of several service instances (e.g. one per vCenter). The
 * router rewrites each query for each instance; the instances that can hold results are queried
 * in parallel and their results merged: sorted, paged and counted as one.
 */
public final class FederationConnection implements DataProvider {

   private static final Logger _logger = LoggerFactory.getLogger(FederationConnection.class);

   private final QueryRouter _router;
   private final TaskExecutor _executor;
   private final SchemaRetriever _schemaRetriever;
   private final List<FederatedProviderInfo> _providerInfos;

   private FederationConnection(QueryRouter router, ExecutorService executor,
         QuerySchemaCache schemaCache, Collection<FederatedProviderInfo> providerInfos) {
      _router = router;
      _executor = new TaskExecutor(executor, ErrorHandlingPolicy.STRICT);
      _schemaRetriever = new SchemaRetriever(_executor, schemaCache);
      _providerInfos = new ArrayList<>(providerInfos);
   }

   /**
    * Creates the federated provider.
    *
    * @param router rewrites a query for one instance
    * @param executor runs the queries of the instances
    * @param schemaCache interns the schemas of the instances
    * @param providerInfos the providers of the instances, must not be empty
    */
   public static DataProvider create(QueryRouter router, ExecutorService executor,
         QuerySchemaCache schemaCache, Collection<FederatedProviderInfo> providerInfos) {
      assert router != null;
      assert executor != null;
      assert schemaCache != null;
      assert providerInfos != null && !providerInfos.isEmpty();
      return new FederationConnection(router, executor, schemaCache, providerInfos);
   }

   @Override
   public QuerySchema getSchema() {
      Map<String, QuerySchema> schemas =
            _schemaRetriever.getSchemasByInstanceUuid(_providerInfos).get();
      QuerySchema merged = null;
      for (QuerySchema schema : schemas.values()) {
         merged = merged == null ? schema : SchemaUtil.merge(merged, schema);
      }
      return merged;
   }

   @Override
   public ResultSet executeQuery(Query query) {
      assert query != null;

      // The instances are asked for every item up to offset + limit, with any sort property
      // they need for the merge; paging applies to the merged result.
      Set<String> selected = new LinkedHashSet<>(query.getProperties());
      for (SortCriterion criterion : query.getSortCriteria()) {
         selected.add(criterion.getProperty());
      }
      List<String> properties = new ArrayList<>(selected);
      int limit = query.getLimit() < 0 ? -1 : query.getOffset() + query.getLimit();
      Query instanceQuery = Query.Builder.copyAndSelect(query, properties)
            .offset(0).limit(limit).build();

      List<Callable<ResultSet>> tasks = new ArrayList<>();
      for (final FederatedProviderInfo info : _providerInfos) {
         final Query routed = _router.route(instanceQuery, info.getServiceInstanceUuid());
         if (routed == null) {
            _logger.trace("Query yields no results on {}", info);
            continue;
         }
         tasks.add(new Callable<ResultSet>() {
            @Override
            public ResultSet call() {
               return info.getDataProvider().executeQuery(routed);
            }

            @Override
            public String toString() {
               return "Query executed on " + info;
            }
         });
      }
      List<ResultSet> results = tasks.isEmpty()
            ? new ArrayList<ResultSet>() : _executor.invokeTasks(tasks);

      return ChildModelQueries.mergeChildResults(query, results);
   }

   @Override
   public String toString() {
      return "FederationConnection" + _providerInfos;
   }

   /**
    * A provider of one service instance of the federation.
    */
   public static final class FederatedProviderInfo {
      private final String _name;
      private final String _serviceInstanceUuid;
      private final DataProvider _dataProvider;

      /**
       * @param name the name in log messages, e.g. "VPXD@&lt;url&gt;"
       * @param serviceInstanceUuid the uuid the router routes by
       * @param dataProvider the provider of the instance
       */
      public FederatedProviderInfo(String name, String serviceInstanceUuid,
            DataProvider dataProvider) {
         assert name != null;
         assert serviceInstanceUuid != null;
         assert dataProvider != null;
         _name = name;
         _serviceInstanceUuid = serviceInstanceUuid;
         _dataProvider = dataProvider;
      }

      public String getServiceInstanceUuid() {
         return _serviceInstanceUuid;
      }

      public DataProvider getDataProvider() {
         return _dataProvider;
      }

      @Override
      public String toString() {
         return _name;
      }
   }
}
