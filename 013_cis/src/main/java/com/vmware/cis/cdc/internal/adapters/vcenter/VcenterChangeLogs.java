package com.vmware.cis.cdc.internal.adapters.vcenter;

import com.vmware.cdc.ChangeLog;
import com.vmware.cdc.client.transport.ChangeLogProxy;
import com.vmware.cdc.internal.client.aggregator.AggregatingChangeLog;
import com.vmware.cis.cdc.internal.adapters.pc.PropertyCollectorChangeLogFactory;
import com.vmware.cis.data.internal.adapters.federation.IdentifiableServiceInstance;
import com.vmware.cis.data.internal.adapters.federation.ServiceEndpointDiscovery;
import com.vmware.cis.data.internal.adapters.lookup.ServiceEndpointInfo;
import com.vmware.cis.data.internal.adapters.lookup.ServiceLocator;
import com.vmware.cis.data.internal.adapters.util.vapi.DefaultVapiAuthenticatorFactory;
import com.vmware.cis.data.internal.adapters.util.vapi.SessionAwareApiProvider;
import com.vmware.cis.data.internal.adapters.util.vapi.SessionAwareVapiConnectionCloseable;
import com.vmware.cis.data.internal.adapters.util.vapi.VapiAuthenticator;
import com.vmware.cis.data.internal.adapters.util.vapi.VapiAuthenticatorFactory;
import com.vmware.cis.data.internal.adapters.util.vapi.VapiProtocolConnectionFactory;
import com.vmware.cis.data.internal.adapters.util.vapi.VapiSession;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiAuthenticator;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiAuthenticatorFactory;
import com.vmware.cis.data.internal.adapters.vmomi.impl.DefaultVmomiAuthenticatorFactory;
import com.vmware.cis.data.internal.adapters.vmomi.impl.HttpConfigurationFactory;
import com.vmware.cis.data.internal.adapters.vmomi.impl.VlsiClientUtil;
import com.vmware.cis.data.internal.provider.AuthenticationTokenSource;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.protocol.ProtocolConnection;
import com.vmware.vim.binding.vim.version.internal.versions;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.core.types.VmodlContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CDC component responsible for establishing connections to ChangeLog service
 * endpoints published by vCenter nodes and aggregating them into a single
 * ChangeLog.
 * <p>
 * vmomi endpoints may be served by PC based change logs created through
 * {@link PropertyCollectorChangeLogFactory}, depending on the
 * {@link ChangeLogConfiguration}.
 * </p>
 */
public final class VcenterChangeLogs implements AutoCloseable {

   private static final Logger _logger = LoggerFactory.getLogger(VcenterChangeLogs.class);

   /** Service endpoint type representing CDC provider */
   private final static String ENDPOINT_CDC_PROVIDER = "com.vmware.cdc.provider";

   /** Size of the mirror buffer for vmomi ChangeLogs */
   private static final int VMOMI_CHANGE_LOG_MIRROR_SIZE = 1 << 10;

   /** Size of the mirror buffer for vapi ChangeLogs */
   private static final int VAPI_CHANGE_LOG_MIRROR_SIZE = 1 << 9;

   /** Component responsible for finding ChangeLog service endpoints */
   private final ServiceLocator _serviceLocator;

   /** Component used to fetch data objects and marshall/unmarshall requests */
   private final VmodlContext _evdatixContext;

   /**
    * Factory for the component configuring VLSI client {@link HttpConfiguration}
    */
   private final HttpConfigurationFactory _vlsiHttpConfigFactory;

   /**
    * Utility class responsible for establishing vAPI protocol connections
    * that change logs may use.
    */
   private final VapiProtocolConnectionFactory _vApiConnectionFactory;

   /** Factory for PC based ChangeLog providers */
   private final PropertyCollectorChangeLogFactory _pcChangeLogFactory;

   /** The Change Log configuration */
   private final ChangeLogConfiguration _configuration;

   /**
    * Thread pool of limited size that all mirror ChangeLogs serve their
    * subscription tasks in. If needed new threads are spawned and kept idle
    * for a certain amount of time.
    */
   private final ExecutorService _mirrorThreadPool;

   /**
    * Constructs new VcenterChangeLogs.
    *
    * @param serviceLocator         Component responsible for finding ChangeLog
    *                               service endpoints
    * @param evdatixContext           Component used to fetch data objects and
    *                               marshall/unmarshall requests
    * @param vlsiHttpConfigFactory  Configuration for the component responsible
    *                               for establishing VLSI connections
    * @param vApiConnectionFactory  Utility class responsible for establishing
    *                               vAPI connections
    * @param pcChangeLogFactory     Component responsible for creating PC based
    *                               ChangeLog providers
    * @param configuration          The Change Log configuration
    */
   public VcenterChangeLogs(
         ServiceLocator serviceLocator,
         VmodlContext evdatixContext,
         HttpConfigurationFactory vlsiHttpConfigFactory,
         VapiProtocolConnectionFactory vApiConnectionFactory,
         PropertyCollectorChangeLogFactory pcChangeLogFactory,
         ChangeLogConfiguration configuration) {
      assert serviceLocator != null;
      assert evdatixContext != null;
      assert vlsiHttpConfigFactory != null;
      assert vApiConnectionFactory != null;
      assert pcChangeLogFactory != null;
      assert configuration != null;

      _serviceLocator = serviceLocator;
      _evdatixContext = evdatixContext;
      _vlsiHttpConfigFactory = vlsiHttpConfigFactory;
      _vApiConnectionFactory = vApiConnectionFactory;
      _pcChangeLogFactory = pcChangeLogFactory;
      _configuration = configuration;
      // The cap of Short.MAX_VALUE (32767) bounds concurrent mirror tasks. Because the pool queues
      // nothing, a task submitted while 32767 threads are busy is rejected with
      // RejectedExecutionException under the default policy.
      _mirrorThreadPool = new MirrorThreadPool(Short.MAX_VALUE);
   }

   /**
    * See {@link #connect(AuthenticationTokenSource, VmomiAuthenticatorFactory, VapiAuthenticatorFactory)}
    *
    * @param credentials          client credentials to be used during
    *                             establishing connection.
    * @param vmomiAuthFactory     Factory for custom vmomi authenticators,
    *                             may be null.
    * @return Vcenter ChangeLog
    */
   public ChangeLogConnection connect(AuthenticationTokenSource credentials,
                                VmomiAuthenticatorFactory vmomiAuthFactory) {
      // A null vAPI factory is accepted here; the default vAPI factory in the three-argument
      // overload wraps it.
      return connect(credentials, vmomiAuthFactory, null);
   }

   /**
    * Connects to all vmomi and vAPI ChangeLogs available for the provided user
    * credentials.
    * <p>
    * All connected ChangeLogs are mirrored and aggregated into a single
    * {@link AggregatingChangeLog}.
    * </p>
    * <p>
    * Note: The returned ChangeLogConnection contains a AutoCloseable involving
    * expensive resources and used by {@link AggregatingChangeLog}.
    * It should be closed by the client in a finally block or using try-with-resources syntax.
    * </p>
    * @param credentials        client credentials to be used during
    *                           establishing connection.
    * @param vmomiAuthFactory   Factory for custom vmomi authenticators,
    *                           may be null.
    * @param vapiAuthFactory    Factory for vapi authenticators, may be null.
    * @return Vcenter ChangeLog
    * @throws IllegalStateException if no agent ChangeLogs exist and are connected
    */
   public ChangeLogConnection connect(
         AuthenticationTokenSource credentials,
         final VmomiAuthenticatorFactory vmomiAuthFactory,
         final VapiAuthenticatorFactory vapiAuthFactory) {
      Validate.notNull(credentials);
      // The caller's factories may be null; the default factories wrap them, so the helpers below
      // always get non-null factories, as their asserts require.
      final VmomiAuthenticatorFactory defaultAuthFactory =
              new DefaultVmomiAuthenticatorFactory(_evdatixContext, _vlsiHttpConfigFactory, vmomiAuthFactory);
      final VapiAuthenticatorFactory defaultVapiAuthFactory =
              new DefaultVapiAuthenticatorFactory(_vApiConnectionFactory, vapiAuthFactory);

      // The timing covers discovery and connection only, not building the aggregate.
      long startConnectTime = System.currentTimeMillis();
      final Collection<ChangeLogConnection> defaultChangeLogs = connectDefaultChangeLogs(
              credentials,
              defaultAuthFactory,
              defaultVapiAuthFactory);
      // Per-endpoint failures are swallowed above, so this is the only point where connect fails.
      // It throws when no endpoint produced a ChangeLog at all.
      if (defaultChangeLogs.isEmpty()) {
         throw new IllegalStateException("No ChangeLog(s) connected, CDC is not active.");
      }
      long endConnectTime = System.currentTimeMillis();

      // Extract ChangeLogs and connections to closables, so they can be used in their corresponding interfaces separately.
      final Collection<ChangeLog> changeLogs = new ArrayList<>(defaultChangeLogs.size());
      // Both lists are filled in the same order, so index i of each belongs to the same endpoint.
      final Collection<AutoCloseable> changeLogConnections =  new ArrayList<>(defaultChangeLogs.size());
      for (ChangeLogConnection changeLogConnection : defaultChangeLogs) {
         changeLogs.add(changeLogConnection.getChangeLog());
         changeLogConnections.add(changeLogConnection.getConnection());
      }

      _logger.info("Connected in {} ms to ChangeLog providers: {}", endConnectTime - startConnectTime, changeLogs);

      final ChangeLog changeLog =
              new AggregatingChangeLog(changeLogs, _configuration.getExecutionThreshold());
      // Every connection is closed even if an earlier one fails. Errors are logged and not
      // rethrown, so this close never throws because of a single connection.
      AutoCloseable connectionCloseable = new AutoCloseable() {
         @Override
         public void close() throws Exception {
            // Close all underlying connections.
            for (AutoCloseable changeLogConnection : changeLogConnections) {
               try {
                  // Close will close both the ChangeLog and the underlying connection.
                  changeLogConnection.close();
               } catch (Exception e) {
                  final String msg = "Error while closing change log: ";
                  // The full stack trace is logged only at debug level; otherwise a one-line
                  // warning with the message is logged.
                  if (_logger.isDebugEnabled()) {
                     _logger.debug(msg, e);
                  } else {
                     _logger.warn(msg + e.getMessage());
                  }
               }
            }
         }
      };
      return new ChangeLogConnection(changeLog, connectionCloseable);
   }

   /**
    * Closes all the resources used by this class.
    */
   @Override
   public void close() {
      // shutdownNow interrupts running mirror tasks. It does not close the ChangeLogConnections
      // returned by connect; their callers still own them and must close them.
      _mirrorThreadPool.shutdownNow();
   }

   /**
    * Finds the supported CDC provider endpoints and connects their change logs.
    * vmomi endpoints are served by PC based change logs unless vpxd CDC is
    * used; pre-rise vCenter change logs are added if configured.
    *
    * @param credentials          client credentials to be used during
    *                             establishing connection.
    * @return list of ChangeLogs connected or an empty list if no valid CDC
    *         endpoints are found.
    */
   private Collection<ChangeLogConnection> connectDefaultChangeLogs(
           AuthenticationTokenSource credentials,
           VmomiAuthenticatorFactory vmomiAuthFactory,
           VapiAuthenticatorFactory vapiAuthFactory) {
      final Collection<ChangeLogConnection> changeLogs = new ArrayList<ChangeLogConnection>();
      // Supported CDC provider endpoints
      final Collection<ServiceEndpointInfo> cdcEndpoints =
              findCdcProviderEndpoints(_serviceLocator, _evdatixContext, _vlsiHttpConfigFactory);
      final Collection<ServiceEndpointInfo> pcEndpointInfos = new ArrayList<ServiceEndpointInfo>();

      for (final ServiceEndpointInfo cdcEndpoint : cdcEndpoints) {
         // If vpxd CDC is disabled add it to the list of PC based vsphere change logs
         if (!_configuration.useVpxdCdc() && "vmomi".equals(cdcEndpoint.getEndpointProtocol())) {
            pcEndpointInfos.add(cdcEndpoint);
            continue;
         }

         final ChangeLogConnection changeLogConnection;
         // A failure at one endpoint is logged and skipped, so the remaining endpoints are still
         // tried. If every endpoint fails, the result is empty and connect throws.
         try {
            changeLogConnection = connectChangeLog(cdcEndpoint, credentials, vmomiAuthFactory, vapiAuthFactory);
         } catch (Exception e) {
            final String msg = "Error while connecting change log at '{}', skipping it: ";
            // Same logging scheme as on close: the stack trace only at debug level, the message
            // alone at warn.
            if (_logger.isDebugEnabled()) {
               _logger.debug(msg, cdcEndpoint.getUrl(), e);
            } else {
               _logger.warn(msg + e.getMessage(), cdcEndpoint.getUrl());
            }
            continue;
         }
         // Endpoints with unknown protocols are skipped
         if (changeLogConnection != null) {
            changeLogs.add(changeLogConnection);
         }
      }

      try {
         // PC ChangeLog services are merged with agent ones
         if (!_configuration.useVpxdCdc()) {
            changeLogs.addAll(_pcChangeLogFactory.connect(pcEndpointInfos, credentials));
         }
         // Pre-rise change logs are added whatever the value of useVpxdCdc.
         if (_configuration.usePcCdcForPreRise()) {
            changeLogs.addAll(connectPreRiseChangeLogs(credentials));
         }
      } catch (RuntimeException e) {
         for (ChangeLogConnection connected : changeLogs) {
            try {
               connected.getConnection().close();
            } catch (Exception closeError) {
               _logger.warn("Error while closing change log: " + closeError.getMessage());
            }
         }
         throw e;
      }
      // The collection is read-only, so callers cannot add or remove connections after discovery.
      return Collections.unmodifiableCollection(changeLogs);
   }

   /**
    * Finds pre-rise vCenter endpoints and connects PC based change logs for
    * their vmomi endpoints through {@link PropertyCollectorChangeLogFactory}.
    */
   private Collection<ChangeLogConnection> connectPreRiseChangeLogs(AuthenticationTokenSource credentials) {
      final Collection<ServiceEndpointInfo> vpxdEndpoints =
            ServiceEndpointDiscovery.findVcEndpoints(_serviceLocator);
      final Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode =
            ServiceEndpointDiscovery.createVpxdInstanceIdPerNode(
               vpxdEndpoints, _evdatixContext, _vlsiHttpConfigFactory);
      final Collection<ServiceEndpointInfo> preRiseVcEndpoints =
            ServiceEndpointDiscovery.onlyPreRise(vpxdEndpoints, vpxdInstanceIdByNode);
      // Returning early skips the PC factory call when there is nothing to connect.
      if (preRiseVcEndpoints.isEmpty()) {
         return Collections.emptyList();
      }
      final Collection<ServiceEndpointInfo> preRisePcEndpoints = new ArrayList<ServiceEndpointInfo>();
      for (final ServiceEndpointInfo cdcEndpoint : preRiseVcEndpoints) {
         if ("vmomi".equals(cdcEndpoint.getEndpointProtocol())) {
            preRisePcEndpoints.add(cdcEndpoint);
         }
      }

      return _pcChangeLogFactory.connect(preRisePcEndpoints, credentials);
   }

   /**
    * Finds CDC provider endpoints and keeps only the supported ones.
    *
    * @param serviceLocator Component responsible for finding VC service endpoints
    * @param evdatixContext Component used to fetch data objects and
    *                     marshall/unmarshall requests
    * @param vlsiHttpConfigFactory  Configuration for the component responsible
    *                               for establishing VLSI connections
    * @return list of supported CDC endpoints
    */
   private static Collection<ServiceEndpointInfo> findCdcProviderEndpoints(
         ServiceLocator serviceLocator,
         VmodlContext evdatixContext,
         HttpConfigurationFactory vlsiHttpConfigFactory) {
      // Filter only supported CDC providers
      final Collection<ServiceEndpointInfo> cdcProviderEndpoints = findCdcProviderEndpoints(serviceLocator);
      // Instance ids are built only from the VC-type endpoints, but onlySupported filters the full
      // list of CDC provider endpoints.
      final Collection<ServiceEndpointInfo> vpxdEndpoints =
            ServiceEndpointDiscovery.filterByServiceType(cdcProviderEndpoints, ServiceEndpointDiscovery.PROVIDER_TYPE_VC);
      final Map<String, IdentifiableServiceInstance> vpxdInstanceIdByNode =
            ServiceEndpointDiscovery.createVpxdInstanceIdPerNode(
                  vpxdEndpoints, evdatixContext, vlsiHttpConfigFactory);
      return Collections.unmodifiableCollection(
            ServiceEndpointDiscovery.onlySupported(cdcProviderEndpoints, vpxdInstanceIdByNode));
   }

   /*
    * Finds endpoints with CDC providers running on them.
    *
    * @param serviceLocator Component responsible for finding VC service endpoints
    * @return list of CDC endpoints
    */
   private static Collection<ServiceEndpointInfo> findCdcProviderEndpoints(
         ServiceLocator serviceLocator) {
      assert serviceLocator != null;

      // Only the endpoint type is given to the lookup; the three nulls apply no other criteria.
      Collection<ServiceEndpointInfo> endpointInfos =
            serviceLocator.findServiceEndpoints(
                  null,
                  null,
                  ENDPOINT_CDC_PROVIDER,
                  null);
      return endpointInfos;
   }

   /**
    * Connects to the ChangeLog service available on the specified service
    * endpoint.
    * Returns null if the endpoint protocol is not supported.
    *
    * @param endpoint        the endpoint of the ChangeLog service to connect to
    * @param credentials     client credentials to be used during
    *                        establishing connection.
    * @param vmomiAuthFactory Factory for vmomi authenticators
    * @param vapiAuthFactory  Factory for vAPI authenticators
    * @return connected ChangeLog
    */
   private ChangeLogConnection connectChangeLog(
         ServiceEndpointInfo endpoint,
         AuthenticationTokenSource credentials,
         VmomiAuthenticatorFactory vmomiAuthFactory,
         VapiAuthenticatorFactory vapiAuthFactory) {
      assert endpoint != null;
      assert credentials != null;
      assert vmomiAuthFactory != null;
      assert vapiAuthFactory != null;

      ChangeLogConnection changeLogConnection = null;
      String protocolName = endpoint.getEndpointProtocol();
      // A null protocol makes this switch throw NullPointerException; connectDefaultChangeLogs
      // catches it and skips that endpoint.
      switch (protocolName) {
         case "vmomi": {
            changeLogConnection = connectVmomiChangeLog(endpoint, credentials,
               vmomiAuthFactory.getAuthenticator(endpoint));
            break;
         }
         case "vapi.json.https":
         case "vapi.json.http": {
            changeLogConnection = connectVapiChangeLog(endpoint, credentials, vapiAuthFactory.getAuthenticator(endpoint));
            break;
         }
         default: {
            // No case matched, so null is returned and the caller drops the endpoint.
            _logger.warn("Ignoring cdc provider endpoint {} because it has unknown protocol: {}",
                    endpoint.getUrl(), protocolName);
         }
      }
      return changeLogConnection;
   }

   /**
    * Establish VLSI connection authenticated with the provided credentials
    * and use it to proxy and instantiate a ChangeLog interface.
    *
    * @param vmomiEndpoint       vmomi ChangeLog service endpoint
    * @param credentials         client credentials to be used during
    *                            establishing the vlsi connection
    * @return connected ChangeLog
    */
   private ChangeLogConnection connectVmomiChangeLog(
      ServiceEndpointInfo vmomiEndpoint,
      AuthenticationTokenSource credentials,
      VmomiAuthenticator authenticator) {
      // Each endpoint gets its own HTTP configuration built from its own URL and trust store.
      HttpConfiguration httpConfig = _vlsiHttpConfigFactory.createConfiguration(
         vmomiEndpoint.getUrl(),
         vmomiEndpoint.getTrustStore());

      // The client is built for the newest VIM version known to the bindings.
      final Client vlsiClient =
         VlsiClientUtil.createAuthenticatedVlsiClient(
            vmomiEndpoint.getUrl(),
            httpConfig,
            _evdatixContext,
            authenticator,
            credentials,
            versions.VIM_VERSION_NEWEST);
      final ChangeLog rawChangeLog = ChangeLogProxy.forVmomiProvider(_evdatixContext, vlsiClient);
      final String serviceName = getFriendlyServiceName(vmomiEndpoint);
      // vmomi mirrors buffer 1024 entries (1 << 10), twice the vAPI size. All mirrors share one
      // thread pool.
      final ChangeLogMirror mirrorChangeLog =
              new ChangeLogMirror(serviceName, rawChangeLog, VMOMI_CHANGE_LOG_MIRROR_SIZE, _mirrorThreadPool, _configuration.keepPropertiesInMirror());
      // Closing the connection closes the mirror first and then shuts the VLSI client down, so the
      // mirror stops before the client it reads through is gone.
      AutoCloseable connectionCloseable = new AutoCloseable() {
         @Override
         public void close() throws Exception {
            mirrorChangeLog.close();
            vlsiClient.shutdown();
         }
      };
      // Wrap the mirror in a change log named after the endpoint URL.
      return new ChangeLogConnection(new NamedChangeLog(mirrorChangeLog, vmomiEndpoint.getUrl().toString()), connectionCloseable);
   }

   /**
    * Establish vAPI connection authenticated with the provided session and use
    * it to proxy and instantiate a ChangeLog interface.
    *
    * @param vapiEndpoint        vAPI ChangeLog service endpoint
    * @param credentials         user credentials that will be used during
    *                            session establishment
    * @return connected ChangeLog
    */
   private ChangeLogConnection connectVapiChangeLog(
         ServiceEndpointInfo vapiEndpoint,
         AuthenticationTokenSource credentials,
         VapiAuthenticator authenticator) {
      // The protocol connection is made before the session is opened, so a failing connect leaves
      // no session behind and a failing login disconnects the connection. The session and the
      // connection are then closed together through connectionCloseable.
      final ProtocolConnection connection = _vApiConnectionFactory.connect(
            vapiEndpoint.getUrl(), vapiEndpoint.getTrustStore());
      final VapiSession session;
      try {
         session = authenticator.login(credentials);
      } catch (RuntimeException ex) {
         connection.disconnect();
         throw ex;
      }
      final ApiProvider apiProvider = connection.getApiProvider();
      final AutoCloseable connectionCloseable = new SessionAwareVapiConnectionCloseable(connection, session);
      final ChangeLog rawChangeLog =
              ChangeLogProxy.forVapiProvider(new SessionAwareApiProvider(apiProvider, session));
      // Unlike vmomi, where the service type is prepended, the vAPI mirror is named by its URL
      // alone.
      final String serviceName = vapiEndpoint.getUrl().toString();
      // vAPI mirrors buffer 512 entries (1 << 9).
      final ChangeLogMirror mirrorChangeLog =
              new ChangeLogMirror(serviceName, rawChangeLog, VAPI_CHANGE_LOG_MIRROR_SIZE, _mirrorThreadPool, _configuration.keepPropertiesInMirror());

      // The mirror is closed before the session-aware connection it uses.
      AutoCloseable cleanup = new AutoCloseable() {
         @Override
         public void close() throws Exception {
            mirrorChangeLog.close();
            connectionCloseable.close();
         }
      };

      // Wrap the mirror in a change log named after the endpoint URL.
      return new ChangeLogConnection(new NamedChangeLog(mirrorChangeLog, vapiEndpoint.getUrl().toString()), cleanup);
   }

   private static String getFriendlyServiceName(ServiceEndpointInfo endpoint) {
      // Gives the service type, then "@", then the full endpoint URL; this name is used only for
      // vmomi mirrors.
      return endpoint.getServiceType() + "@" +  endpoint.getUrl().toString();
   }

   /**
    * A thread pool for mirror change logs to serve their subscription tasks.
    */
   private static final class MirrorThreadPool extends ThreadPoolExecutor {

      public MirrorThreadPool(int maxSize) {
         // With zero core threads and a SynchronousQueue, every submitted task is handed straight
         // to an idle thread or to a new one; nothing waits in a queue. Idle threads exit after 10
         // seconds, so an unused pool holds no threads.
         super(0 /* corePoolSize */,
               maxSize,
               10, TimeUnit.SECONDS, // keep idle threads alive for 10 seconds
               new SynchronousQueue<Runnable>(),
               new MirrorThreadFactory());
         // This needs a keep-alive time above zero, otherwise ThreadPoolExecutor throws
         // IllegalArgumentException; keep the 10 seconds positive.
         allowCoreThreadTimeOut(true);
      }

      @Override
      protected void afterExecute(Runnable r, Throwable t) {
         super.afterExecute(r, t);
         // t is non-null only when a Runnable passed to execute() threw. Tasks passed to submit()
         // keep their exception in the returned Future, so they are not logged here.
         if (t != null) {
            // Log mirror tasks that terminated with an uncaught throwable.
            _logger.error("Mirror task {} finished with error: {}: {}", r,
                          t.getClass(), t.getMessage(), t);
         }
      }
   }

   /**
    * Thread factory for the mirror change log threads.
    */
   private static final class MirrorThreadFactory implements ThreadFactory {
      /**
       * One counter serves the whole pool, so thread numbers keep rising even as idle threads exit
       * and new ones are created.
       */
      private final AtomicInteger _index = new AtomicInteger();

      @Override
      public Thread newThread(Runnable r) {
         // Names are numbered from 1 per factory, e.g. "change-log-mirror-1",
         // "change-log-mirror-2". The new thread takes its daemon status from the thread that
         // creates it.
         String name = "change-log-mirror-" + _index.incrementAndGet();
         return new Thread(r, name);
      }
   }
}
