package com.vmware.cis.data.service.impl;

import com.vmware.cis.data.api.Query;
import com.vmware.cis.data.api.QuerySchema;
import com.vmware.cis.data.api.QueryService;
import com.vmware.cis.data.api.ResultSet;
import com.vmware.cis.data.internal.adapters.lookup.ServiceLocator;
import com.vmware.cis.data.internal.adapters.vapi.VapiApiProviderFactory;
import com.vmware.cis.data.internal.adapters.vapi.VapiDataProviderConfig;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiDataProviderConfig;
import com.vmware.cis.data.internal.adapters.vmomi.impl.HttpConfigurationFactory;
import com.vmware.cis.data.internal.provider.CompositeDataProviderConnection;
import com.vmware.cis.data.internal.provider.ProviderBySchemaLookup;
import com.vmware.cis.data.internal.provider.ProviderRepository;
import com.vmware.cis.data.internal.provider.QueryClauseAnalyzer;
import com.vmware.cis.data.internal.provider.QueryExecutor;
import com.vmware.cis.data.internal.provider.QueryQualifyingConnection;
import com.vmware.cis.data.internal.provider.join.DistributedJoin;
import com.vmware.cis.data.internal.provider.profiler.ProfiledDataProvider;
import com.vmware.cis.data.provider.DataProvider;
import com.vmware.cis.data.provider.feature.FeatureStates;
import com.vmware.cis.data.service.impl.internal.adapters.vcenter.CrossProviderRelationships;
import com.vmware.cis.data.service.impl.internal.adapters.vcenter.VcenterDataProviders;
import com.vmware.cis.data.service.impl.internal.adapters.vcenter.VcenterServiceEndpoints;
import com.vmware.vcenter.apigw.api.sso.tokenmgmt.TokenProvider;
import com.vmware.vim.vmomi.core.types.VmodlContext;

import java.util.Collection;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides connection handles of type {@link Connection} which provide access to actual
 * {@link QueryService} bound to the user requesting it. The provider itself behaves as
 * a long-living stateless object.
 */
public final class QueryServiceProvider {
   private static final Logger _logger =
         LoggerFactory.getLogger(QueryServiceProvider.class);

   private final VmodlContext _evdatixContext;
   private final HttpConfigurationFactory _vlsiHttpConfigFactory;
   private final ServiceLocator _locator;
   private final ExecutorService _executor;
   private final FeatureStates _featureStates;
   private final int _readTimeout;

   /**
    * Construct a {@link QueryServiceProvider}. All of the arguments to the constructor are
    * mandatory and must not be <code>null</code>.
    *
    * @param evdatixContext
    *           The EVDATIX context to be used.
    * @param vlsiHttpConfigFactory
    *           The VLSI HttpConfigurationFactory to be used.
    * @param locator
    *           The service locator to be used.
    * @param executor
    *           The {@link ExecutorService} to be used.
    * @param featureStates
    *           The {@link FeatureStates} to be used.
    * @param readTimeout
    *           The read timeout for the vAPI data provider configuration; must be positive.
    */
   public QueryServiceProvider(VmodlContext evdatixContext,
                               HttpConfigurationFactory vlsiHttpConfigFactory, ServiceLocator locator,
                               ExecutorService executor,
                               FeatureStates featureStates, int readTimeout) {

      // Fail fast at construction. Validate.notNull throws NullPointerException, and a readTimeout
      // of 0 or less throws IllegalArgumentException.
      Validate.notNull(evdatixContext);
      Validate.notNull(vlsiHttpConfigFactory);
      Validate.notNull(locator);
      Validate.notNull(executor);
      Validate.notNull(featureStates);
      Validate.isTrue(readTimeout > 0);

      _evdatixContext = evdatixContext;
      _vlsiHttpConfigFactory = vlsiHttpConfigFactory;
      _locator = locator;
      _executor = executor;
      _featureStates = featureStates;
      _readTimeout = readTimeout;
   }

   /**
    * Establish a connection to the services that this QueryService will use.
    *
    * @param tokenProvider Token provider to be used for the connection.
    * @param vapiApiProviderFactory Factory used by the vAPI data providers.
    *
    * @return {@link Connection} object which holds a {@link QueryService} instance.
    */
   public Connection getConnection(
         TokenProvider tokenProvider, VapiApiProviderFactory vapiApiProviderFactory) {
      // Endpoints are resolved through the locator on every call, so each connection uses the
      // locator's current view.
      VcenterServiceEndpoints endpoints = VcenterServiceEndpoints.fromLocator(_locator);

      VmomiDataProviderConfig vmomiCfg =
            VmomiDataProviderConfig.Builder.create()
                  .withEvdatixContext(_evdatixContext)
                  .withHttpConfigurationFactory(_vlsiHttpConfigFactory)
                  .build();
      // The vAPI config depends on the caller's factory, so it is rebuilt for each connection.
      VapiDataProviderConfig vapiCfg =
            VapiDataProviderConfig.Builder.create(vapiApiProviderFactory, _readTimeout)
                  .build();

      // The composite connection holds the providers' resources. It is handed to Connection, whose
      // close() releases it, so callers must close the returned Connection.
      CompositeDataProviderConnection connection =
            VcenterDataProviders.forEndpoints(endpoints, tokenProvider, _featureStates)
                  .withVmomiDataProviderConfig(vmomiCfg)
                  .withVapiDataProviderConfig(vapiCfg)
                  .connect();

      Collection<DataProvider> providers = connection.getDataProviders();
      ProviderBySchemaLookup lookup = ProviderRepository.forProviders(providers);

      // Layer order, from innermost to outermost: dispatcher, cross-provider relationships,
      // profiling, qualifying. The outermost layer sees each query first. Reordering changes what
      // each layer receives.
      DataProvider dispatcher = new QueryDispatcher(lookup, _executor);
      QueryService querySvc;
      {
         DataProvider withCrossProviderRels =
               CrossProviderRelationships.withCrossProviderRelationships(
                     dispatcher, _executor);
         DataProvider provider = new QueryQualifyingConnection(
               ProfiledDataProvider.create(withCrossProviderRels));
         // One executor is shared by the query service, the relationship layer and the dispatcher.
         querySvc =
               QueryService.Builder.forProvider(provider).withExecutor(_executor).build();
      }
      return new Connection(querySvc, connection);
   }

   /**
    * Simple stateful object that binds a {@link QueryService} instance with
    * {@link AutoCloseable} handle.
    */
   public static final class Connection implements AutoCloseable {
      /**
       * The query service, bound to the connection that close() releases.
       */
      private final QueryService _queryService;
      private final AutoCloseable _connection;

      private Connection(QueryService queryService, AutoCloseable connection) {
         // Asserts only run with -ea. The constructor is private, so getConnection is the only
         // creator.
         assert queryService != null;
         assert connection != null;

         _queryService = queryService;
         _connection = connection;
      }

      /**
       * Get the associated {@link QueryService}.
       *
       * @return {@link QueryService}
       */
      public QueryService getQueryService() {
         return _queryService;
      }

      /**
       * Close the underlying connection to the service.
       */
      @Override
      public void close() {
         // close() never throws. Failures are only logged, so try-with-resources cannot mask the
         // primary exception with a close error.
         try {
            _connection.close();
         } catch (Exception e) {
            _logger.error("Error while closing QueryService connection.", e);
         }
      }
   }

   /**
    * Dispatches the query to the data provider chosen by the query clause analyzer, or runs a
    * distributed join when no single provider can serve it.
    */
   private static final class QueryDispatcher implements DataProvider {

      private final ProviderBySchemaLookup _providerLookup;
      private final QueryClauseAnalyzer _queryClauseAnalyzer;
      private final QueryExecutor _queryExecutor;

      private QueryDispatcher(ProviderBySchemaLookup providerLookup,
                              ExecutorService executor) {
         assert providerLookup != null;
         assert executor != null;

         _providerLookup = providerLookup;
         _queryClauseAnalyzer = new QueryClauseAnalyzer(providerLookup);
         _queryExecutor = new QueryExecutor(executor);
      }

      @Override
      public ResultSet executeQuery(Query query) {
         assert query != null;

         // A null result means no single provider can serve every clause of the query.
         DataProvider provider = _queryClauseAnalyzer.getQueryProvider(query);
         if (provider != null) {
            return _queryExecutor.executeQuery(provider, query);
         }

         _logger.debug("Distributed join will be applied for the query: {}", query);
         // A new DistributedJoin is created for each query. It shares the analyzer and executor
         // with the single-provider path.
         return DistributedJoin.createDistributedJoin(_queryClauseAnalyzer, _queryExecutor)
               .executeDistributedQuery(query);
      }

      @Override
      public QuerySchema getSchema() {
         return _providerLookup.getSchema();
      }
   }
}
