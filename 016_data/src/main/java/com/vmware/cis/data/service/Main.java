/*
 * Builds the service in a fixed order. First come the settings and trust store, then a lookup
 * client created on first use and shared by the service locator and an inline LookupService. Next
 * come the query provider and the resource model provider, which share one cached thread pool.
 * Last is the vAPI HTTP server, with the query and session interfaces and a session-id
 * authentication handler. One SessionPoolManager is shared by the session service, the resource
 * model provider and the authentication handler. start returns a Main holding the server and the
 * pool, and stop releases both.
 */
package com.vmware.cis.data.service;

import com.vmware.cis.data.ResourceModelSyncApiInterface;
import com.vmware.cis.data.config.ServiceConfiguration;
import com.vmware.cis.data.internal.adapters.lookup.ServiceLocator;
import com.vmware.cis.data.internal.adapters.vmomi.impl.HttpConfigurationFactory;
import com.vmware.cis.data.internal.adapters.vmomi.impl.SharedHttpConfigurationFactory;
import com.vmware.cis.data.provider.feature.FeatureStates;
import com.vmware.cis.data.service.impl.ErrorUtil;
import com.vmware.cis.data.service.impl.LocatorFactory;
import com.vmware.cis.data.service.impl.QueryServiceProvider;
import com.vmware.cis.data.service.impl.ResourceModelProviderImpl;
import com.vmware.cis.data.service.session.SessionManagerImpl;
import com.vmware.cis.data.service.session.SessionPoolManager;
import com.vmware.cis.data.session.SessionManagerApiInterface;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.security.AuthenticationHandler;
import com.vmware.vapi.security.PrincipalId;
import com.vmware.vapi.security.SessionSecurityContext;
import com.vmware.vapi.standin.VapiHttpClient;
import com.vmware.vapi.standin.VapiHttpServer;
import com.vmware.vim.binding.lookup.ServiceInstance;
import com.vmware.vim.binding.lookup.ServiceRegistration;
import com.vmware.vim.binding.lookup.version.internal.version4_0;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vise.vim.lookup.LookupService;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts the <code>com.vmware.cis.data.resource_model</code> service on the local vAPI endpoint,
 * with the session service clients log in to. Queries run on {@link QueryServiceProvider} over the
 * vCenter data providers the lookup service names. Settings (system properties):
 * <ul>
 * <li>{@code data.port}: port of the vAPI endpoint, default 8093 (0 picks a free one);</li>
 * <li>{@code data.lookup.url}: the lookup service, default
 * http://localhost:7090/lookupservice/sdk;</li>
 * <li>{@code data.nodeId}: the node whose services are used, default all nodes;</li>
 * <li>{@code data.trustStore}, {@code data.trustStore.password} (default "changeit"): a PKCS12 key
 * store whose certificates are trusted: the STS signing certificate that login tokens must be
 * signed with, and the TLS certificates of the services;</li>
 * <li>{@code data.queryTimeoutSeconds} (default 60), {@code data.readTimeoutMillis} (default
 * 60000);</li>
 * <li>{@code featurestate.<switch>}: the feature switches, off by default.</li>
 * </ul>
 */
public final class Main {

   /**
    * createContext loads type information from these packages. The one resulting context is shared
    * by the lookup client, the locator, the query provider and the resource model provider.
    */
   private static final String[] VMODL_PACKAGES = {
         "com.vmware.vim.binding.vim", "com.vmware.vim.binding.vcint", "com.vmware.vim.binding.vmodl" };

   private final VapiHttpServer _server;
   private final ExecutorService _executor;

   private Main(VapiHttpServer server, ExecutorService executor) {
      _server = server;
      _executor = executor;
   }

   public static void main(String[] args) throws Exception {
      Main main = start(System.getProperties());
      // The hook closes the server and stops the pool when the JVM exits, since main never returns
      // on its own.
      Runtime.getRuntime().addShutdownHook(new Thread(main::stop));
      System.out.println("Data service (com.vmware.cis.data.resource_model): " + main.getUri());
      System.out.println("Running until killed.");
      // Nothing counts this latch down, so the main thread waits until it is interrupted or the
      // process ends.
      new CountDownLatch(1).await();
   }

   /**
    * Starts the service with these settings.
    */
   public static Main start(Properties settings) throws Exception {
      // The trust store is loaded in this constructor, so a missing file or a wrong password makes
      // start fail before anything else is built.
      ServiceConfiguration config = new Configuration(settings);
      VmodlContext evdatixContext = VmodlContext.createContext(VMODL_PACKAGES);
      HttpConfigurationFactory httpConfigFactory = new SharedHttpConfigurationFactory();
      // A switch is on only when featurestate.<name> equals "true", ignoring case. A missing or
      // any other value reads as off.
      FeatureStates featureStates =
            state -> Boolean.parseBoolean(settings.getProperty("featurestate." + state.name()));
      // One lookup client for the service's life; a failed first connection is tried again.
      Supplier<ServiceRegistration> lookupStub =
            Suppliers.memoize(() -> createLookupStub(config, evdatixContext, httpConfigFactory));
      // Adapts the memoized supplier to the factory type, so every getLookupService call after the
      // first success returns the same stub.
      LookupServiceClientFactory lookupClient = lookupStub::get;
      // Works over the same stub. The local host id is the configured node id (null when
      // data.nodeId is unset), and each registration listing is a fresh remote list call.
      LookupService lookupService = new LookupService() {
         @Override
         public String getLocalHostId() {
            return config.getServiceNodeId();
         }

         @Override
         public ServiceRegistration.Info[] getServiceRegistrationInfos(ServiceRegistration.Filter filter) {
            return lookupClient.getLookupService().list(filter);
         }
      };
      // Settings are passed as a lookup function, so the locator reads any further keys straight
      // from the same Properties.
      ServiceLocator locator = LocatorFactory.createServiceLocator(config, lookupClient,
            settings::getProperty, featureStates, lookupService, evdatixContext);

      ExecutorService executor = Executors.newCachedThreadPool();
      // A non-numeric data.readTimeoutMillis throws NumberFormatException here and makes start
      // fail; data.queryTimeoutSeconds and data.port below are parsed the same way.
      QueryServiceProvider querySvcProvider = new QueryServiceProvider(evdatixContext, httpConfigFactory,
            locator, executor, featureStates,
            Integer.parseInt(settings.getProperty("data.readTimeoutMillis", "60000")));
      SessionPoolManager sessionPool = new SessionPoolManager();
      ResourceModelProviderImpl provider = new ResourceModelProviderImpl(querySvcProvider, sessionPool,
            new RoutingApiProvider(), evdatixContext, executor,
            Integer.parseInt(settings.getProperty("data.queryTimeoutSeconds", "60")));
      // Every X.509 certificate in the trust store is taken as an STS certificate. They are read
      // once here, so the session service does not see later changes to the store; with no
      // data.trustStore set, the array is empty.
      X509Certificate[] stsCertificates = certificates(config.getTrustStore());

      // Port 0 lets the server choose a free port, which getUri then reports. Both interfaces and
      // the handler are attached before start() is called.
      VapiHttpServer server = new VapiHttpServer(Integer.parseInt(settings.getProperty("data.port", "8093")))
            .register(new ResourceModelSyncApiInterface(provider))
            .register(new SessionManagerApiInterface(new SessionManagerImpl(sessionPool, () -> stsCertificates)))
            .addAuthenticationHandler(new SessionAuthenticationHandler(sessionPool))
            .start();
      return new Main(server, executor);
   }

   /** @return the URI vAPI clients call the service at */
   public URI getUri() {
      return _server.getUri();
   }

   public void stop() {
      // The server is closed first, so no new call reaches the pool after it shuts down.
      // shutdownNow interrupts running tasks instead of waiting for them.
      _server.close();
      _executor.shutdownNow();
   }

   /**
    * Creates an HTTP configuration that trusts the configured store and a client for version4_0 of
    * the lookup API. It then asks ServiceInstance for the ServiceRegistration object's reference
    * and returns a stub for it.
    */
   private static ServiceRegistration createLookupStub(ServiceConfiguration config,
         VmodlContext evdatixContext, HttpConfigurationFactory httpConfigFactory) {
      URI lsUrl = config.getLookupServiceLocation();
      HttpClientConfiguration httpClientCfg = HttpClientConfiguration.Factory.newInstance();
      httpClientCfg.setHttpConfiguration(httpConfigFactory.createConfiguration(lsUrl, config.getTrustStore()));
      Client client = Client.Factory.createClient(lsUrl, version4_0.class, evdatixContext, httpClientCfg);
      try {
         ServiceInstance serviceInstance = client.createStub(ServiceInstance.class, "ServiceInstance");
         return client.createStub(ServiceRegistration.class,
               serviceInstance.retrieveServiceContent().getServiceRegistration());
      } catch (RuntimeException e) {
         client.shutdown();
         throw e;
      }
   }

   /**
    * Collects the X.509 entries of every alias and skips other certificate types. An alias that
    * holds no certificate gives null, which the instanceof test also skips.
    */
   private static X509Certificate[] certificates(KeyStore keyStore) throws Exception {
      List<X509Certificate> certificates = new ArrayList<>();
      for (String alias : Collections.list(keyStore.aliases())) {
         Certificate certificate = keyStore.getCertificate(alias);
         if (certificate instanceof X509Certificate) {
            certificates.add((X509Certificate) certificate);
         }
      }
      return certificates.toArray(new X509Certificate[0]);
   }

   /** The service's settings; it has no solution user of its own. */
   private static final class Configuration implements ServiceConfiguration {
      private final Properties _settings;
      private final KeyStore _trustStore;

      /**
       * A KeyStore must be loaded before use. Without data.trustStore it is loaded empty, so it
       * trusts nothing, and the password setting is read only when a path is given.
       */
      Configuration(Properties settings) throws Exception {
         _settings = settings;
         _trustStore = KeyStore.getInstance("PKCS12");
         String path = settings.getProperty("data.trustStore");
         if (path == null) {
            _trustStore.load(null, null);
         } else {
            try (InputStream in = new FileInputStream(path)) {
               _trustStore.load(in, settings.getProperty("data.trustStore.password", "changeit").toCharArray());
            }
         }
      }

      @Override
      public KeyStore getTrustStore() {
         return _trustStore;
      }

      @Override
      public String getServiceNodeId() {
         // Null when data.nodeId is unset, which the interface reads as all nodes.
         return _settings.getProperty("data.nodeId");
      }

      @Override
      public URI getLookupServiceLocation() {
         // Parsed on every call, so a malformed value throws IllegalArgumentException from
         // URI.create at each use.
         return URI.create(_settings.getProperty("data.lookup.url", "http://localhost:7090/lookupservice/sdk"));
      }

      @Override
      public PrivateKey getSolutionKey() {
         return null;
      }

      @Override
      public X509Certificate getSolutionCertificate() {
         return null;
      }
   }

   /**
    * Stands in for the API gateway: sends each call to the vAPI endpoint its "routing-uri"
    * application data names.
    */
   private static final class RoutingApiProvider implements ApiProvider {
      /**
       * The target comes from the routing-uri entry in the call's application data. When it is
       * missing, the error is reported through the handle instead of being thrown. Otherwise a new
       * VapiHttpClient is built for each call and forwards the call with the same context and
       * handle.
       */
      @Override
      public void invoke(String serviceId, String operationId, com.vmware.vapi.data.DataValue input,
            ExecutionContext ctx, AsyncHandle<com.vmware.vapi.core.MethodResult> asyncHandle) {
         String uri = ctx.retrieveApplicationData().getProperty("routing-uri");
         if (uri == null) {
            asyncHandle.setError(new IllegalArgumentException("No routing-uri for " + serviceId));
            return;
         }
         new VapiHttpClient(URI.create(uri)).invoke(serviceId, operationId, input, ctx, asyncHandle);
      }
   }

   /** Accepts calls that carry the id of an open session. */
   private static final class SessionAuthenticationHandler implements AuthenticationHandler {
      private final SessionPoolManager _sessionPool;

      SessionAuthenticationHandler(SessionPoolManager sessionPool) {
         _sessionPool = sessionPool;
      }

      @Override
      public void authenticate(ExecutionContext.SecurityContext ctx, AsyncHandle<AuthenticationResult> asyncHandle) {
         // Rejects a call that carries no session id, or whose id names no session in the pool.
         // The property is untyped, so it is compared through toString().
         Object id = ctx.getProperty(SessionSecurityContext.SESSION_ID_KEY);
         if (id == null || _sessionPool.getSession(id.toString()) == null) {
            asyncHandle.setError(ErrorUtil.unauthenticated(ErrorUtil.KEY_INVALID_SESSIONID,
                  ErrorUtil.DEFMSG_INVALID_SESSIONID));
            return;
         }
         // The result names no user and no groups, so finding the session in the pool is the whole
         // check.
         asyncHandle.setResult(new AuthenticationResult() {
            @Override
            public PrincipalId getUser() {
               return null;
            }

            @Override
            public List<PrincipalId> getGroups() {
               return Collections.emptyList();
            }
         });
      }

      @Override
      public List<String> supportedAuthenticationSchemes() {
         // Only the session-id scheme is offered.
         return Collections.singletonList(SessionSecurityContext.SESSION_ID_SCHEME_ID);
      }
   }
}
