package com.vmware.cis.cm.client;

import com.vmware.cis.cm.common.ComponentManagerFaultErrorCode;
import com.vmware.cis.cm.common.EndpointUtil;
import com.vmware.vim.binding.cis.cm.ComponentManager;
import com.vmware.vim.binding.cis.cm.SearchCriteria;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.binding.cis.cm.ServiceInstanceContent;
import com.vmware.vim.binding.cis.cm.ServiceManager;
import com.vmware.vim.binding.cis.cm.ServiceSpec;
import com.vmware.vim.binding.cis.cm.ServiceType;
import com.vmware.vim.binding.cis.cm.fault.ComponentManagerFault;
import com.vmware.vim.binding.cis.cm.fault.InvalidLoginFault;
import com.vmware.vim.binding.cis.cm.site.Folder;
import com.vmware.vim.binding.impl.cis.cm.SearchCriteriaImpl;
import com.vmware.vim.binding.impl.cis.cm.site.FolderImpl;
import com.vmware.vim.binding.vmodl.LocalizableMessage;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.common.UnexpectedStatusCodeException;
import com.vmware.vim.vmomi.client.common.impl.ClientFutureImpl;
import com.vmware.vim.vmomi.client.exception.ConnectionException;
import com.vmware.vim.vmomi.client.exception.TransportProtocolException;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.Stub;
import com.vmware.vim.vmomi.core.impl.RequestContextImpl;
import com.vmware.vim.vmomi.core.security.impl.SignInfoImpl;
import com.vmware.vim.vmomi.core.types.VmodlContext;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;
import com.vmware.vim.vmomi.core.types.VmodlVersion;
import com.vmware.vim.vmomi.core.types.VmodlVersionMap;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertStore;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The client java library for the Component Manager.
 *
 */
public class ComponentManagerClient {

   /**
    * The logger instance.
    */
   private static Log _log = LogFactory.getLog(ComponentManagerClient.class);

   /**
    * The namespace for ComponentManager EVDATIX classes.
    */
   public static final String EVDATIX_CONTEXT = "com.vmware.vim.binding.cis.cm";

   /**
    * The namespace for ComponentManager EVDATIX types.
    */
   public static final String EVDATIX_TYPE = "cis.cm";

   /**
    * The namespace for ComponentManager EVDATIX classes version.
    */
   public static final String EVDATIX_VERSION = "1.0";

   /**
    * The default Component Manager port.
    */
   public static final int DEFAULT_PORT = 18090;

   /**
    * Convenience reference for the local search folder
    */
   public static final Folder LOCAL_FOLDER = new FolderImpl("", null, "");

   // Simple cache to hold looked up services
   private final Map<String, ServiceInfo> _cache;

   // ExecutorService used if client created internally.
   private final ExecutorService _executor;

   // VMOMI client used to talk to the Component Manager.
   private final Client _client;

   // ComponentManager stub.
   private final ComponentManager _componentManager;

   // ServiceManager stub.
   private final ServiceManager _serviceManager;

   // The host identifier to use for querying
   private String _clientHostId;

   /**
    * Returning non-null ends the retry with that value, and null asks for another attempt. lastTry
    * lets the action throw on the final round instead of returning null.
    */
   private interface RetryableAction<T> { T call(boolean lastTry) throws Exception; }

   /**
    * Holds the HTTP configuration and, only when this class built it, the executor that shutdown()
    * must stop. The configuration must not be null.
    */
   private static class ConstructorInfo {
      HttpClientConfiguration _config;
      ExecutorService _executor;
      public ConstructorInfo(HttpClientConfiguration config, ExecutorService executor) {
         if (config == null) {
            throw new IllegalArgumentException("HttpClientConfiguration cannot be null");
         }
         _config = config;
         _executor = executor;
      }
   }

   /**
    * Cached cis.cm EVDATIX context.
    */
   private static VmodlContext _cmEvdatixContext;

   /*
    * Lazily creates the cis.cm EVDATIX context.
    */
   private synchronized static VmodlContext getCmEvdatixContext() {
      // The method is synchronized, so concurrent first calls create only one context, and all
      // clients share it.
      if(_cmEvdatixContext == null) {
         _cmEvdatixContext = VmodlContext.createContext(new String[] { ComponentManagerClient.EVDATIX_CONTEXT });
      }
      return _cmEvdatixContext;
   }

   /**
    * Creates a new client for specified server address (using HTTP
    * protocol binding).
    *
    * @param address
    * address of server to connect to
    * @param trustStore the server tust store
    * @param thumbprintVerifier the thumbprint verifier in case the trust store has issues
    * @throws URISyntaxException if address supplied is empty or has no scheme
    */
   public ComponentManagerClient(URI address,
                                 KeyStore    trustStore,
                                 ThumbprintVerifier thumbprintVerifier)
      throws URISyntaxException
   {
      this(address, trustStore, thumbprintVerifier, null);
   }
   
   /**
    * Creates a new client for specified server address (using HTTP
    * protocol binding).
    *
    * @param address
    * address of server to connect to
    * @param trustStore the server tust store
    * @param thumbprintVerifier the thumbprint verifier in case the trust store has issues
    * @param crlCertStore the store containing crl information
    * @throws URISyntaxException if address supplied is empty or has no scheme
    */
   public ComponentManagerClient(URI address,
                                 KeyStore    trustStore,
                                 ThumbprintVerifier thumbprintVerifier,
                                 CertStore crlCertStore)
      throws URISyntaxException
   {
      this(address, ComponentManagerClient.createConstructorInfo(trustStore, thumbprintVerifier, crlCertStore));
   }


   /**
    * Creates a new client for specified server address (using HTTP
    * protocol binding).
    *
    * @param address
    * address of the server
    * @param clientConfig
    * Client HTTP binding configuration
    * @throws URISyntaxException
    * if address supplied is empty or has no scheme
    */
   public ComponentManagerClient(URI address, HttpClientConfiguration clientConfig)
      throws URISyntaxException
   {
      // No executor is recorded, so shutdown() leaves any executor in the caller's configuration
      // running.
      this(address, new ConstructorInfo(clientConfig, null));
   }


   private ComponentManagerClient(URI address, ConstructorInfo constructorInfo)
      throws URISyntaxException
   {
      // A null or empty address is rejected before anything is created.
      if (address == null || address.toString().equals("")) {
         throw new URISyntaxException("", "CM address is empty");
      }

      if (address.getScheme() == null) {
         throw new URISyntaxException(address.toString(), "Invalid CM address");
      }

      _cache = new ConcurrentHashMap<String, ServiceInfo>();

      _executor = constructorInfo._executor;

      VmodlContext ctx = getCmEvdatixContext();
      _client = createClient(address, ctx, constructorInfo._config);

      VmodlTypeMap typeMap = ctx.getEvdatixTypeMap();

      // Create the ComponentManager stub
      _componentManager = createMoStub(
            ComponentManager.class,
            _client,
            typeMap.getEvdatixType(ComponentManager.class).getWsdlName(),
            "ComponentManager");

      // Both stubs point at fixed managed object ids on the same client.
      _serviceManager = createMoStub(
                          ServiceManager.class,
                          _client,
                          typeMap.getEvdatixType(ServiceManager.class).getWsdlName(),
                          "ServiceManager");

      // Parsed from the original address; setClientHostId can replace it later.
      _clientHostId = getClientHostId(address);
   }


   public URI getUri() {
      return _client.getBinding().getEndpointUri();
   }


   /**
    * Reads the hostId parameter from the address query, or returns null when there is no query or
    * no such parameter.
    */
   private static String getClientHostId(URI address) {
      String query = address.getQuery();
      if (query != null) {
         String[] paramArr = query.split("&");
         for (String paramStr : paramArr) {
            // Limit 2 keeps any '=' inside the value; parts without '=' are skipped.
            String[] param = paramStr.split("=", 2);
            if (param.length > 1) {
               try {
                  String key = URLDecoder.decode(param[0], "UTF-8");
                  // The key is matched case-insensitively and the first match wins. Example: query
                  // "a=1&HOSTID=h1" gives "h1".
                  if (key.equalsIgnoreCase("hostId")) {
                     return URLDecoder.decode(param[1], "UTF-8");
                  }
               } catch (UnsupportedEncodingException e) {
                  // UTF-8 is a charset every Java platform must support, so this branch is not
                  // expected to run.
                  _log.error(String.format("Failed to decode URI parameter; uri:%s, param:%s", address, paramStr), e);
               }
            }
         }
      }
      return null;
   }


   /**
    * Sets host identifier of the user's CM. If this identifier is set, the client will return the local
    * endpoint corresponding to the client host. If the cm is not local to client host, then the host name in the url
    * will not be modified.
    *
    * @param hostId full host name of user's CM host
    */
   public void setClientHostId(String hostId) {
      // Replaces the value parsed from the address; later retrieveService and lookup calls use the
      // new one.
      _clientHostId = hostId;
   }


   private static AtomicInteger _cmClientThreadNumber = new AtomicInteger(0);

   private static ConstructorInfo createConstructorInfo(KeyStore keyStore,
                                                        ThumbprintVerifier thumbprintVerifier,
                                                        CertStore crlCertStore)
   {

      ThreadFactory threadFactory = new ThreadFactory(){
         public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            // Daemon threads, so a client that is never shut down does not keep the JVM alive.
            t.setDaemon(true);
            // The counter is static, so thread numbers keep rising across all clients.
            t.setName(String.format("CM-client-thread-%d", _cmClientThreadNumber.incrementAndGet()));
            return t;
         }
      };
      // One core thread with an unbounded queue, so requests run one at a time and the pool never
      // grows. The 10-second keep-alive does not apply to core threads unless core timeout is
      // enabled.
      ExecutorService threadPool = new ThreadPoolExecutor(1, 1,
                                         10L, TimeUnit.SECONDS,
                                         new LinkedBlockingQueue<Runnable>(), threadFactory);
      HttpClientConfiguration clientConfig =
                              HttpClientConfiguration.Factory.newInstance();
      clientConfig.setExecutor(threadPool);
      clientConfig.getHttpConfiguration().setTrustStore(keyStore);
      clientConfig.getHttpConfiguration().setThumbprintVerifier(thumbprintVerifier);
      if(null != crlCertStore) {
         clientConfig.getHttpConfiguration().setCrlCertStore(crlCertStore);
      }
      // The pool is handed back with the config so shutdown() can stop it.
      return new ConstructorInfo(clientConfig, threadPool);
   }

   /**
    * Creates a new client for Component Manager running on given address
    * (host, optionally followed by ":port"; the default port is used otherwise).
    *
    * @param address of ComponentManager to connect to
    * @throws URISyntaxException
    * @throws NumberFormatException
    */
   @Deprecated
   public ComponentManagerClient(String address)
      throws NumberFormatException, URISyntaxException
   {
      // Null trust store and verifier still go through createConstructorInfo, so this client owns
      // an internal pool.
      this(makeComponentManagerUri(address), null, null);
   }

   /**
    * Creates a new client for Component Manager running on given host and
    * port.
    *
    * @param host
    * address of the host
    * @param port
    * the port
    * @throws URISyntaxException
    * if address and port do not produce a valid URI
    */
   @Deprecated
   public ComponentManagerClient(String host, int port) throws URISyntaxException {
      this(makeComponentManagerUri(host, port), null, null);
   }

   private static URI makeComponentManagerUri(String address) throws URISyntaxException {
      StringTokenizer strtok = new StringTokenizer(address, ":");
      String cmHost = strtok.nextToken();
      int cmPort = DEFAULT_PORT; // default
      if (strtok.hasMoreTokens()) {
         cmPort = Integer.valueOf(strtok.nextToken());
      }
      return makeComponentManagerUri(cmHost, cmPort);
   }

   private static URI makeComponentManagerUri(String cmHost, int cmPort) throws URISyntaxException {
      return new URI(String.format("http://%s:%s/cm/sdk", cmHost, cmPort));
   }


   /**
    * Creates a new client for specified server URI.
    * @param serverUri
    * the server URI.
    * @param ctx
    * the server EVDATIX context.
    * @param clientConfig
    * the client binding configuration.
    * @return
    * the created client.
    */
   private static Client createClient(URI serverUri, VmodlContext ctx, HttpClientConfiguration clientConfig) {
      VmodlVersionMap versionMap = ctx.getEvdatixVersionMap();
      // Binds the client to version 1.0 of the cis.cm types.
      VmodlVersion version = versionMap.findVersion(EVDATIX_TYPE, EVDATIX_VERSION);

      _log.info(String.format("Creating CM client; uri:%s, EVDATIX version:%s", serverUri.toASCIIString(), version));

      Client client = Client.Factory.createClient(
         serverUri,
         version.getVersionClass(),
         ctx,
         clientConfig);
      return client;
   }


   protected <T> T createMoStub(Class<T> klass, Client cli, String wsdlType, String moid) {
      // The stub is created for klass and bound to the given reference.
      return cli.createStub(klass, createMoRef(wsdlType, moid));
   }


   private static ManagedObjectReference createMoRef(String wsdlType, String moid)
   {
      ManagedObjectReference ref = new ManagedObjectReference();
      ref.setType(wsdlType);
      ref.setValue(moid);
      return ref;
   }

   /**
    * Shutdown the client.
    * Will try to shutdown the executor service used by the
    * client - if any.
    *
    * @return true if the executor service was closed gracefully.
    * @throws SecurityException
    * If a security manager exists and shutting down this
    * ExecutorService may manipulate threads that the caller is not
    * permitted to modify because it does not hold
    * {@link java.lang.RuntimePermission}<tt>("modifyThread")</tt>,
    * or the security manager's <tt>checkAccess</tt> method denies access.
    */
   public boolean shutdown() throws SecurityException{
      // The VMOMI client is shut down before the pool it runs on.
      _client.shutdown();

      if(_executor == null) {
         // no internal executor - we are done
         return true;
      } else {
         try {
            // Does not wait for queued or running tasks; true means only that the shutdown was
            // started.
            _executor.shutdown();
            return true;
         } catch (Exception e) {
            // False is returned only when the executor refuses to shut down, for example when a
            // security manager denies it.
            _log.warn("Could not shut down thread pool", e);
         }
      }

      return false;
   }

   /**
    * Waits for the Component Manager to start.
    *
    * @param attempts
    * Number of attempts - must be greater than 0.
    * @param intervalBetweenAttemptsSecs
    * Number of seconds to wait between attempts.
    *
    * @throws ExecutionException
    * if the server cannot be logged in to.
    * @throws InterruptedException
    * if the repeats are interrupted.
    */
   public void waitForStart(
         int attempts,
         int intervalBetweenAttemptsSecs
   ) throws ExecutionException, InterruptedException
   {
      // The returned stub is not used; only success or the thrown exception matters.
      this.retry(attempts, intervalBetweenAttemptsSecs, "Waiting for CM to start up", new RetryableAction<ComponentManager>() {
         public ComponentManager call(boolean lastTry) throws Exception {
            try {
               Future<Void> f = new ClientFutureImpl<Void>();
               _componentManager.loginByToken(f);
               f.get();
               return _componentManager;
            } catch (ExecutionException e) {
               Throwable cause = e.getCause();

               // InvalidLoginFault must be ignored - this is expected when we try
               // to connect with no/wrong credentials
               if (cause instanceof InvalidLoginFault) {
                  return _componentManager;
               } else {
                  _log.warn(String.format("Failed to connect to CM; uri:%s", getUri()), e);
                  // Connection-level failures are retried by returning null. On the last try, or
                  // for any other fault, the exception is rethrown so the caller sees the cause
                  // instead of a silent null.
                  if (!lastTry && isConnectionException(cause)) {
                     return null;
                  } else {
                     throw e;
                  }
               }
            }
         }
      });
   }

   /**
    * Unexpected status codes, connection failures and transport failures count as transient;
    * waitForStart retries only these.
    */
   private boolean isConnectionException(Throwable e) {
      if (e instanceof UnexpectedStatusCodeException) {
         return true;
      } else if ((e instanceof ConnectionException) || e instanceof TransportProtocolException) {
         return true;
      }
      return false;
   }


   /* Executes specified action with specified number of retry attempts.
    *
    * @param maxAttempts
    * Number of attempts - must be greater than 0.
    * @param interval
    * The number of seconds between each attempt.
    * @param actionDesc
    * Human-readable description of the action to be performed.
    * @param action
    * The action to be executed.
    *
    * @returns
    * The value returned by action.call(...), or null if no attempt returned a value.
    *
    * @throws ExecutionException
    * if action.call(...) throws an exception; other exceptions are wrapped in an ExecutionException.
    * @throws InterruptedException
    * if waiting between retries is interrupted.
    */
   private static <T> T retry(int maxAttempts, int interval, String actionDesc, RetryableAction<T> action)
      throws ExecutionException, InterruptedException
   {
      int attemptNo = 0;
      ExecutionException resException = null;

      // One billion fits in an int, so this product does not overflow before it is widened to
      // long.
      long NANOSEC_IN_SEC = 1 * 1000 * 1000 * 1000;
      long timeStarted = System.nanoTime() / NANOSEC_IN_SEC;
      // Deadline in whole seconds, counted from the first attempt. With interval 5 and maxAttempts
      // 3 the budget is 15 seconds, so an attempt that starts after second 15 is marked last even
      // if attempts remain.
      long retryUntil = timeStarted + interval * maxAttempts;

      while (true) {
         ++attemptNo;
         long now = System.nanoTime() / NANOSEC_IN_SEC;

         // The first attempt always runs, and with maxAttempts of 0 or less it is already the last
         // one. The attempt count or the deadline can each end the loop.
         boolean lastTry = attemptNo >= maxAttempts || now > retryUntil;
         // Cleared on each round so the check below sees only this attempt's outcome.
         resException = null;
         try {
            T res = action.call(lastTry);
            if (res != null) {
               if (_log.isInfoEnabled()) {
                  _log.info(String.format("%s succeeded", actionDesc));
               }
               return res;
            }
         } catch (ExecutionException e) {
            resException = e;
         } catch (Exception e) {
            resException = new ExecutionException(e);
         }

         // Any exception ends the loop at once, even with attempts left; only a null result leads
         // to another try. An action that wants to be retried must return null instead of
         // throwing.
         if (lastTry || resException != null) {
            break;
         }

         if (_log.isInfoEnabled()) {
            _log.info(String.format("%s; unsuccessful attempt %d of %d (left: %dsec); waiting %d seconds", actionDesc, attemptNo, maxAttempts, retryUntil - now, interval));
         }
         // Cast before multiplying so a large interval does not overflow int.
         Thread.sleep((long)interval * 1000);
      }

      if (_log.isInfoEnabled()) {
         long now = System.nanoTime() / NANOSEC_IN_SEC;
         _log.info(String.format("%s failed after trying %d (of %d) times over %d seconds", actionDesc, attemptNo, maxAttempts, now - timeStarted));
      }

      if (resException != null) {
         throw resException;
      }

      // Reached only when every attempt returned null without throwing.
      return null;
   }


   /**
    * Logs-in to the Component Manager.
    * @param token
    * Saml token
    * @param privateKey
    * private key for a holder-of-key token, null for a bearer token
    * @throws ExecutionException
    *  If the login fails.
    * @throws InterruptedException
    *  If the waiting for the login is interrupted.
    */
   public void login(SamlToken token, PrivateKey privateKey) throws ExecutionException, InterruptedException {

      RequestContextImpl ctx = new RequestContextImpl();

      // A null private key means a bearer token.
      SignInfoImpl authInfo = new SignInfoImpl(privateKey, token);
      // This context goes on the ComponentManager stub; calls made through that stub afterwards
      // carry the token.
      ctx.setSignInfo(authInfo);

      ((Stub) _componentManager)._setRequestContext(ctx);

      Future<Void> f = new ClientFutureImpl<Void>();
      _componentManager.loginByToken(f);
      // Blocks until the server answers; a rejected token arrives as ExecutionException.
      f.get();
      if (_log.isInfoEnabled()) {
          _log.info("Succesfully logged in to CM using token type: " + (privateKey == null ? "bearer" : "holder-of-key"));
      }
   }


   public boolean isAuthenticated() throws InterruptedException {
      if (_log.isTraceEnabled()) {
         _log.trace("isAuthenticated: Entering");
      }

      Future<Void> f = new ClientFutureImpl<Void>();
      // Probes the session with a login call; the answer is read from the fault below.
      _componentManager.loginByToken(f);
      boolean isAuthenticated = false;
      try {
         f.get();
      } catch (ExecutionException e) {
         // The "already authenticated" is returned when the client library tries to login.
         Throwable cause = e.getCause();
         if (cause != null && cause instanceof InvalidLoginFault) {
            LocalizableMessage msg = ((InvalidLoginFault)cause).getErrorMessage();
            // This message key is the only sign taken as an existing session. Any other failure,
            // including an InvalidLoginFault with a different key, reports false.
            if ("cis.exception.invalidLoginFault.alreadyAuthenticated".equals(msg.getKey())) {
               isAuthenticated = true;
            }
         }
      }

      if (_log.isTraceEnabled()) {
         _log.trace(String.format("isAuthenticated: Leaving (%b)", isAuthenticated));
      }

      return isAuthenticated;
   }


   /**
    * Logs out from the Component Manager.
    * @throws ExecutionException
    *  If the logout fails.
    * @throws InterruptedException
    *  If the waiting for the logout is interrupted.
    */
   public void logout() throws ExecutionException, InterruptedException {
      Future<Void> f = new ClientFutureImpl<Void>();
      _componentManager.logout(f);
      f.get();
   }

   /**
    * Returns if the Component Manager is currently available.
    * @return
    * true if the CM is available.
    */
   public boolean status() {
      // The lookup bypasses the cache. The CM counts as available whenever the call completes,
      // even if it finds no entry.
      try {
         this.lookupComponentManager(false);   // This will fail if the CM is down.
      } catch (Exception e) {
         if (_log.isInfoEnabled()) {
            _log.info("Error while trying to check CM status: " + e.getMessage());
         }
         return false;
      }
      return true;
   }


   /**
    * Return the service manager
    * @return
    * the service manager
    */
   public ServiceManager getServiceManager() {
      return _serviceManager;
   }

   /**
    * Performs a reflection call on {@link ServiceInstanceContent} to find a ManagedObjectReference
    * of a sub-manager of type 'type'. It then creates a stub out of that sub manager and returns
    * it to the client.
    *
    * @param type
    *     the type of sub manager desired
    * @return
    *     the sub manager.
    * @throws ExecutionException
    *     if the current thread encountered an exception while retrieving the
    *     ServiceInstanceContent property
    * @throws InterruptedException
    *     if the current thread was interrupted while waiting
    * @throws IllegalArgumentException
    *     thrown if, after finding zero matches, the input for the sub manager
    *     type resolves to a null value and cannot fulfill the request.
    */
   @SuppressWarnings("unchecked")
   public <S extends ManagedObject> S getSubManager(Class<S> type)
      throws ExecutionException, InterruptedException, IllegalArgumentException
   {
      // retrieve the instance content
      Future<ServiceInstanceContent> f = new ClientFutureImpl<ServiceInstanceContent>();
      _componentManager.retrieveServiceInstanceContent(f);
      ServiceInstanceContent subs = f.get();

      // create type map before reflect loop
      VmodlContext ctx = getCmEvdatixContext();
      VmodlTypeMap typeMap = ctx.getEvdatixTypeMap();

      ManagedObjectReference ref = null;
      // Reflection failures are only logged at debug level; the null check below then decides the
      // outcome.
      try {
         for (Method m : subs.getClass().getMethods()) {
            // Every public getter that returns a ManagedObjectReference is a candidate. The first
            // one whose EVDATIX type class equals the requested type ends the search.
            if (ManagedObjectReference.class.equals(m.getReturnType())) {
               ref = (ManagedObjectReference)m.invoke(subs);
               VmodlType evdatixType = typeMap.getEvdatixType(ref.getType());
               if(type.equals(evdatixType.getTypeClass())) {
                  break;
               }
            }
            // not a match; do not keep a reference of another type
            ref = null;
         }
      } catch (Exception e) {
         if (_log.isDebugEnabled()) {
            _log.debug("Error reflecting for SubManager", e);
         }
      }

      if(ref == null) {
         throw new IllegalArgumentException("Could not fulfill SubManager request of type "+ type.getName());
      }

      // Attempt to create a stub
      return _client.createStub(type, ref);
   }


   /**
    * Registers the service.
    * @param serviceId ID of the service; a random UUID is used if null.
    * @param serviceSpec specification of the service to be registered.
    * @return Service ID
    * @throws ExecutionException
    * @throws InterruptedException
    */
   public String registerService(String serviceId, ServiceSpec serviceSpec)
         throws ExecutionException, InterruptedException {
      // A random UUID is sent only when the caller gives no ID.
      if (serviceId == null) {
         serviceId = UUID.randomUUID().toString();
      }
      if (_log.isDebugEnabled()) {
         _log.debug("Registering service:\n\n" + serviceSpec.toString());
      }
      Future<String> f = new ClientFutureImpl<String>();
      _serviceManager.registerService(serviceId, serviceSpec, f);
      // The ID returned by the server is what this method returns.
      serviceId = f.get();
      if (_log.isInfoEnabled()) {
         _log.info("Successfully registered service: " + serviceId);
      }
      return serviceId;
   }


   /**
    * Generates a new UUID for it and registers the service.
    * @param serviceSpec specification of the service to be registered.
    * @return Service ID
    * @throws ExecutionException
    * @throws InterruptedException
    */
   public String registerService(ServiceSpec serviceSpec)
         throws ExecutionException, InterruptedException {
      return registerService(null, serviceSpec);
   }


   public void reregisterService(String serviceId, ServiceSpec serviceSpec)
         throws ExecutionException, InterruptedException {
      if (_log.isInfoEnabled()) {
         _log.info("Reregistering service: " + serviceId);
      }
      if (_log.isDebugEnabled()) {
         _log.debug("Modified service definition is\n\n" + serviceSpec.toString());
      }
      Future<Void> f = new ClientFutureImpl<Void>();
      _serviceManager.reRegisterService(serviceId, serviceSpec, f);
      f.get();
      _log.info("Successfully reregistered the service.\n");
   }

   /**
    * Unregisters the service.
    * @param serviceId Service ID
    * @throws ExecutionException
    * @throws InterruptedException
    */
   public void unregisterService(String serviceId)
         throws ExecutionException, InterruptedException {
      if (_log.isInfoEnabled()) {
         _log.info("Unegistering service: " + serviceId);
      }
      Future<Void> f = new ClientFutureImpl<Void>();
      _serviceManager.unregisterService(serviceId, f);
      f.get();
      if (_log.isInfoEnabled()) {
         _log.info("Successfully unregistered service: " + serviceId);
      }
   }

   /**
    * Gets the service details - raw data as returned from the CM.
    * @param serviceId Service ID
    * @return Service registration data.
    * @throws Exception if the service cannot be retrieved.
    */
   public ServiceInfo retrieveService(String serviceId) throws Exception {
      try {
         if (_log.isInfoEnabled()) {
            _log.info("Retrieving service: " + serviceId);
         }
         Future<ServiceInfo> f = new ClientFutureImpl<ServiceInfo>();
         _serviceManager.retrieveService(serviceId, f);
         ServiceInfo svc = f.get();

         // The local URL is applied before the entry reaches the caller.
         EndpointUtil.applyLocalUrl(svc, _clientHostId);

         return svc;
      } catch (Exception e) {
         if (_log.isWarnEnabled()) {
            _log.warn("Could not retrieve service: " + serviceId, e);
         }
         // Rethrown unchanged after logging.
         throw e;
      }
   }


   /**
    * Performs a lookup of the specified service.
    * Raw data as returned from the CM.
    * @param searchCriteria service query
    * @return Service registration data.
    * @throws ExecutionException
    * @throws InterruptedException
    */
   public ServiceInfo[] lookup(SearchCriteria searchCriteria)
         throws ExecutionException, InterruptedException {
      Future<ServiceInfo[]> f = new ClientFutureImpl<ServiceInfo[]>();
      _serviceManager.search(searchCriteria, f);
      ServiceInfo[] list = f.get();

      boolean isCriteriaVapi = false;
      if (searchCriteria.getEndPointType() != null) {
         String protocol = searchCriteria.getEndPointType().getEndPointProtocol();
         // VAPI endpoints are matched by the exact protocol string "vapi.json.https".
         isCriteriaVapi = protocol != null && protocol.equals("vapi.json.https");
      }

      // apply local URL, unless the search is about VAPI
      if (!isCriteriaVapi) {
         // The local URL is applied to every returned entry.
         EndpointUtil.applyLocalUrl(list, _clientHostId);
      }

      return list;
   }

   /**
    * Convenience method to allow the consumption of services by type.
    * @param useCache Boolean that indicates whether a cached result should be used.
    * @param type The type of service (Product id and service id must be specified).
    */
   public ServiceInfo cachedLookup(boolean useCache, ServiceType type)
         throws ExecutionException, InterruptedException {
      // One attempt with no wait, so a miss returns null at once.
      return this.cachedLookup(useCache, type, 1, 0);
   }


   /**
    * Convenience method to allow the consumption of services by type. It allows for a number of tries with
    * certain delay between them.
    *
    * @param useCache Boolean that indicates whether a cached result should be used.
    * @param type The type of service (Product id and service id must be specified).
    * @param maxAttempts The amount of maximum attempts to get the service. maxAttempts = 1 is
    *  	one time - no retry.
    * @param intervalBetweenAttemptsSecs The time to wait between retries. In seconds.
    */
   public ServiceInfo cachedLookup(final boolean useCache,
                                   final ServiceType type,
                                   final int maxAttempts,
                                   final int intervalBetweenAttemptsSecs)
      throws ExecutionException, InterruptedException
   {
      if (type == null) {
         throw new IllegalArgumentException("Service type cannot be null");
      }

      if (type.getProductId() == null || type.getTypeId() == null) {
         throw new IllegalArgumentException("Service type fields cannot be null");
      }

      // Cache key built from both ids. Escaping keeps keys distinct: productId "a:b" with typeId
      // "c" gives "a::b:c", while "a" with "b:c" gives "a:b::c".
      String serviceTypeStr = serviceTypeToString(type, ':');

      // The cache is read only when useCache is set, but every non-null result is stored below, so
      // an uncached call refreshes the entry. Entries are never removed.
      if (useCache && _cache.get(serviceTypeStr) != null) {
         return _cache.get(serviceTypeStr);
      }

      String actionDesc = String.format("Looking up service %s", type.getTypeId());
      // A lookup that throws ends the retries at once; only an empty result is retried.
      ServiceInfo ret = retry(maxAttempts, intervalBetweenAttemptsSecs, actionDesc, new RetryableAction<ServiceInfo>() {
         public ServiceInfo call(boolean lastTry) throws Exception {
            SearchCriteria search = new SearchCriteriaImpl();
            search.setServiceType(type);
            search.setFolder(LOCAL_FOLDER);
            ServiceInfo[] infos = lookup(search);
            if(infos != null && infos.length > 0) {
               // Only the first match is returned and cached.
               return infos[0];
            }
            return null;
         }
      });

      if (ret != null) {
         _cache.put(serviceTypeStr, ret);
      }

      return ret;
   }


   /**
    * Convenience method to lookup SSO service Endpoint URL. It allows for a number of tries with
    * certain delay between them.
    *
    * @param useCache Boolean that indicates whether a cached result should be used.
    * @param attempts The amount of maximum attempts to get the service. attempts = 1 is
    *  	one time - no retry.
    * @param intervalBetweenAttemptsSecs The time to wait between retries. In seconds.
    */
   public ServiceInfo lookupSso(
         boolean useCache,
         int     attempts,
         int     intervalBetweenAttemptsSecs
   )
   throws ExecutionException, InterruptedException {
      return this.cachedLookup(
            useCache,
            CisServiceType.SSO.getServiceType(),
            attempts,
            intervalBetweenAttemptsSecs);
   }


   /**
    * Convenience method to lookup SSO service Endpoint URL.
    * @param useCache Boolean that indicates whether a cached result should be used.
    */
   public ServiceInfo lookupSso(boolean useCache)
   throws ExecutionException, InterruptedException {
      return this.cachedLookup(useCache, CisServiceType.SSO.getServiceType());
   }


   /**
    * Convenience method to lookup Component Manager service Endpoint URL.
    * @param useCache Boolean that indicates whether a cached result should be used.
    */
   public ServiceInfo lookupComponentManager(boolean useCache)
   throws ExecutionException, InterruptedException {
      return this.cachedLookup(useCache, CisServiceType.CM.getServiceType());
   }


   /**
    * Convenience method to lookup Inventory service Endpoint URL.
    * @param useCache Boolean that indicates whether a cached result should be used.
    */
   public ServiceInfo lookupInventory(boolean useCache)
   throws ExecutionException, InterruptedException {
      return this.cachedLookup(useCache, CisServiceType.IS.getServiceType());
   }


   /**
    * Convenience method to lookup License service Endpoint URL.
    * @param useCache Boolean that indicates whether a cached result should be used.
    */
   public ServiceInfo lookupLicenseService(boolean useCache)
   throws ExecutionException, InterruptedException {
      return this.cachedLookup(useCache, CisServiceType.LICENSE.getServiceType());
   }


   /**
    * Convenience method to lookup Data Service Endpoint URL.
    * @param useCache Boolean that indicates whether a cached result should be used.
    */
   public ServiceInfo lookupDataService(boolean useCache)
   throws ExecutionException, InterruptedException {
      return this.cachedLookup(useCache, CisServiceType.DS.getServiceType());
   }


   /**
    * Extracts the type of the given ComponentManagerFault exception.
    * If the given exception is not a ComponentManagerFault exception, NULL is returned.
    */
   public static ComponentManagerFaultErrorCode getComponentManagerFaultType(Exception e) {
      ComponentManagerFaultErrorCode componentManagerFaultErrorCode;
      try {
         // The fault code is used as an ordinal of ComponentManagerFaultErrorCode. -1 for no
         // fault, or any code outside the enum range, gives null; code 2 maps to values()[2].
         componentManagerFaultErrorCode = ComponentManagerFaultErrorCode.values()[getComponentManagerFaultCode(e)];
      } catch (ArrayIndexOutOfBoundsException ae) {
         componentManagerFaultErrorCode = null;
      }
      return componentManagerFaultErrorCode;
   }


   /**
    * Extracts the error code of the first ComponentManagerFault in the cause chain of the given throwable.
    * If there is no ComponentManagerFault, -1 is returned.
    */
   public static int getComponentManagerFaultCode(Throwable e) {
      // Walks the cause chain, so a fault wrapped in an ExecutionException is still found; the
      // outermost fault wins.
      for (Throwable cause = e; cause != null; cause = cause.getCause()) {
         if (cause instanceof ComponentManagerFault) {
            ComponentManagerFault cmf = (ComponentManagerFault)cause;
            return cmf.getErrorCode();
         }
      }

      return -1;
   }

   /**
    * Returns the service type as a compound string.
    */
   private static String serviceTypeToString(ServiceType type, char delimiter) {
      String productId = escape(type.getProductId(), delimiter);
      String typeId = escape(type.getTypeId(), delimiter);

      return productId + delimiter + typeId;
   }


   /**
    * Returns the string with every occurence of delimiter prefixed with an delimiter.
    */
   private static String escape(String src, char c) {
      // Example: "a:b" with ':' becomes "a::b".
      String target = String.valueOf(c);
      String replacement = target + target;
      return src.replace(target, replacement);
   }
}
