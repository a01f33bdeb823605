/*
 * Runs the message bus configuration service as a lazily created singleton. The constructor loads
 * properties, the solution key store, the trusted-roots store and the private key, and builds the
 * lookup client and the HTTP server. startService runs init() on a background thread and then
 * starts the HTTP server. init() logs into the lookup service with a SAML token and resolves the
 * VC and SSO endpoints, retrying every 30 seconds. It then starts the host manager, the broker-URL
 * polling thread and the vpxd subscription, and finally marks health GREEN. SAML token acquisition
 * and refresh are serialized on the Main monitor, and health status is read and written through
 * the synchronized HealthStatusInfo.
 */
package com.vmware.cis.mbcs.main;

import com.vmware.cis.mbcs.util.Constants;
import com.vmware.cis.mbcs.util.KeyStoreManager;
import com.vmware.cis.mbcs.util.LookupClientHelper;
import com.vmware.cis.mbcs.util.Utils;
import com.vmware.cis.mbcs.util.EvdatixContextLoader;
import com.vmware.cis.mbcs.vpxdnotification.VpxdNotificationSubscriber;
import com.vmware.cis.sso.client.SsoClient;
import com.vmware.vim.binding.lookup.ServiceRegistration;
import com.vmware.vim.binding.vim.ServiceInstance;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.version.versions;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;


import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import org.apache.log4j.Logger;

public class Main
{
   // SAML token lifetime, in seconds
   private static final int TOKEN_DURATION = 3600;

   // Health code enums
   public enum HealthStatusCode {
      GREEN, YELLOW, ORANGE, RED, FAILED, UNSUPPORTED, UNKNOWN
   }

   // Health status info
   // With multiple threads accessing the info, reference assignment is not
   // sufficient. Instead, use get()/set() to accessing each member of the
   // object atomically.
   public class HealthStatusInfo {
      private HealthStatusCode _code;
      private String _msgKey;

      public HealthStatusInfo() {
         _code = HealthStatusCode.UNKNOWN;
         _msgKey = null;
      }

      public HealthStatusInfo(HealthStatusCode code, String msgKey) {
         _code = code;
         _msgKey = msgKey;
      }

      public HealthStatusInfo(HealthStatusInfo info) {
         _code = info._code;
         _msgKey = info._msgKey;
      }

      public synchronized void set(HealthStatusCode code, String msgKey) {
         _code = code;
         _msgKey = msgKey;
      }

      /**
       * Copying under the lock gives the caller a code and message key from the same set() call,
       * never one value from each of two calls.
       */
      public synchronized HealthStatusInfo get() {
         // return deep copy
         return new HealthStatusInfo(this);
      }

      public synchronized HealthStatusCode code() {
         return _code;
      }

      public synchronized String msgKey() {
         return _msgKey;
      }
   }

   private static final Logger         _logger = Logger.getLogger(Main.class);
   private Properties                  _props = null;
   private KeyStore                    _keyStore;
   private KeyStore                    _cmTrustStore;
   private String                      _keyAlias;
   private String                      _keyStorePasswd = "";
   private SamlToken                   _token = null;
   private VpxdNotificationSubscriber  _vpxdSubscriber;
   private LookupClientHelper          _lsClient = null;
   private URI                         _vcUri;
   private URI                         _ssoAdminUri;
   private String                      _vcUuid;
   private PrivateKey                  _privateKey;
   private CmNotificationHandlerThread _cmNotificationHandlerThread;
   private HostManager                 _hostManager;
   private String                      _rabbitMqProductId;
   private String                      _rabbitMqTypeId;
   private String                      _rabbitMqEndPointTypeId;
   /**
    * Created by getInstance on first use.
    */
   private static Main                 _mbcsMain = null;

   // _initDone indicates if initialization is completed.
   // volatile guarantees memory consistency for writes and reads.
   private volatile boolean           _initDone = false;

   // Time interval for repeating attempts. In seconds.
   private static final int           _retryInterval = 30;

   // Token expiry margin, in milliseconds
   private static final long           _expInterval = 60 * 1000;

   // MBCS http server
   private final MbcsHttpServer        _httpServer;

   // Health status information
   private HealthStatusInfo            _healthInfo;

   // Clock tolerance to prevent failure due to clock skew between the server
   // and client. The value in the below constant is in seconds.
   private static final int             CLOCK_TOLERANCE_SEC = 0;
   private static final int             MAX_REQUEST_AGE_SEC = 3600;
   // STS root certificates
   private List<X509Certificate>       _stsRootCerts = new ArrayList<>();

   public Main() throws Exception
   {
      // Health reads UNKNOWN until init() completes and sets GREEN.
      _healthInfo = new HealthStatusInfo();

      _props = Utils.loadMbcsProps();

      _rabbitMqProductId = _props.getProperty("mbcs.rabbitmq.service.productid");
      _rabbitMqTypeId = _props.getProperty("mbcs.rabbitmq.service.type");
      _rabbitMqEndPointTypeId = _props.getProperty("mbcs.rabbitmq.service.endpoint.type");

      final String MBCS_KEYSTORE_NAME = _props.getProperty("mbcs.solution.keystore.name");
      final String TRUSTED_ROOTS_STORE_NAME = _props.getProperty("mbcs.solution.trustedRoots.keystore.name");
      _keyAlias = _props.getProperty("mbcs.solution.key.alias");

      // The solution store supplies the private key used for SSO certificate login and request
      // signing. The trusted-roots store is handed to the lookup client, the SSO client and every
      // VC client.
      _keyStore = KeyStoreManager.loadVecsStore(MBCS_KEYSTORE_NAME);
      _cmTrustStore = KeyStoreManager.loadVecsStore(TRUSTED_ROOTS_STORE_NAME);
      //get privatekey
      _privateKey = (PrivateKey) _keyStore.getKey(_keyAlias, _keyStorePasswd.toCharArray());

      _logger.info("Loading service store was successful");

      _logger.info("Creating LS Client");
      // The lookup client must exist before loginLs or any lookup method is called.
      _lsClient = new LookupClientHelper(_cmTrustStore);
      // Only constructed here; the server is started by startService.
      _httpServer = new MbcsHttpServer();
   }

   public void setHealthStatus(HealthStatusCode code, String msgKey) {
      _healthInfo.set(code, msgKey);
   }

   /**
    * Returns a copy, so later set() calls do not change what the caller holds.
    */
   public HealthStatusInfo getHealthStatus() {
      return _healthInfo.get();
   }

   public URI getVcUri() {
      return _vcUri;
   }


   public PrivateKey getPrivateKey() {
      return _privateKey;
   }

   public KeyStore getTrustStore() {
      return _cmTrustStore;
   }

   public PrivateKey getPrivateKey(KeyStore ks, String keyAlias, String keyStorePassword) throws KeyStoreException, NoSuchAlgorithmException,
         UnrecoverableKeyException {
      return (PrivateKey) ks.getKey(keyAlias, keyStorePassword.toCharArray());
   }

   /**
    * Refreshes when no token exists or when the token is within _expInterval of expiring. For
    * example, with an expiration at 1,000,000 ms, any now after 940,000 triggers refreshToken.
    * Because this method and refreshToken share the Main lock, concurrent callers wait for a
    * single refresh.
    */
   public synchronized SamlToken getSamlToken() {
      long now = new Date().getTime();
      if ((_token == null) || ((_token.getExpirationTime().getTime() - _expInterval) < now)) {
         _logger.info("Token expiring soon, refreshing ...");
         refreshToken();
      }
      return _token;
   }

   public void sleepBeforeRetry() {
      // Sleep for some time before retrying
      _logger.debug(String.format("Retry again in %d seconds ...", _retryInterval));
      try {
         // 30 seconds becomes 30000 ms. An interrupt only ends the wait early, and the caller's
         // loop then retries.
         Thread.sleep(_retryInterval * 1000);
      }
      catch (InterruptedException ie) {
         // Ok to ignore
      }
   }

   /**
    * Loops until a token is acquired, waiting 30 s after each failure. Because the Main lock is
    * held the whole time, getSamlToken callers block instead of seeing the cleared token.
    */
   public synchronized void refreshToken() {
      _token = null;

      while (true) {
         try {
            acquireSamlToken();
            break;
         }
         catch (Exception ex) {
            _logger.info("Got exception in acquiring SAML token.", ex);
            sleepBeforeRetry();
         }
      }
   }

   /**
    * Re-initializes the lookup client on each attempt, finds the SSO registration, and derives the
    * admin and STS URIs from it. It then logs in with the certificate under _keyAlias and stores a
    * token valid for TOKEN_DURATION seconds. Any step's exception propagates to the caller's retry
    * loop.
    */
   private void acquireSamlToken() throws URISyntaxException, ExecutionException, SsoClient.SsoClientException, InterruptedException {
      _lsClient.initialize();

      _logger.info("Aquiring HOK tokem from SSO ...");
      ServiceRegistration.Info ssoServiceInfo = _lsClient.lookupSso();
      URI ssoAdminUri = LookupClientHelper.getSsoAdminUri(ssoServiceInfo);
      URI ssoStsUri = LookupClientHelper.getSsoStsUri(ssoServiceInfo);
      _logger.info("ssoAdminUri=" + ssoAdminUri.toString());
      _logger.info("ssoStsUri=" + ssoStsUri.toString());

      // Login into SSO server.
      SsoClient sso = new SsoClient(ssoAdminUri.toString(), ssoStsUri.toString(), _cmTrustStore);

      // Aquire the holder of key token.
      // Login using the keystore file with alias provided.
      sso.loginUsingCertificate(_keyStore, _keyAlias, _keyStorePasswd);

      // API to get new HOK token
      _token = sso.getToken(TOKEN_DURATION);
      _logger.info("Successfully got HOK token from SSO!");
   }

   /**
    * Retries token acquisition and lookup-service login together, so a failed login gets a fresh
    * token on the next pass. It holds the Main lock until the login succeeds.
    */
   public synchronized void loginLs() {
      while (true) {
         try {
            _logger.info("Before acquireSamlToken");
            acquireSamlToken();
            _logger.info("After cquireSamlToken");

            _logger.info("Logging into LS");
            _lsClient.login(_token, _privateKey);
            _logger.info("Successfully Logged to LS.");

            break;
         } catch (Exception ex) {
            _logger.error("Caught exception in logging to LS", ex);
            sleepBeforeRetry();
         }
      }
   }

   /**
    * Sets _vcUri, which lookupVcUuid, initHostManager and the connection manager all depend on.
    */
   private void lookupVcUri() throws Exception {
      _logger.info("Looking up VC ... ");
      _vcUri = _lsClient.lookupVcUri();
   }

   public void lookupStsRootCerts() throws Exception {
      SsoHelper.getStsRootCerts(_ssoAdminUri, _stsRootCerts);
   }

   /**
    * Sets _ssoAdminUri, which lookupStsRootCerts needs.
    */
   private void lookupSsoAdminUri() throws Exception {
      _logger.info("Looking up SSO admin URI ... ");
      ServiceRegistration.Info info = _lsClient.lookupSso();
      _ssoAdminUri = LookupClientHelper.getSsoAdminUri(info);
      _logger.info("SSO Admin URI = " + _ssoAdminUri.toString());
   }

   /**
    * Uses the three RabbitMQ identifiers read from the properties in the constructor.
    */
   public ArrayList<URI> lookupRabbitMqUri() throws ExecutionException, InterruptedException {
      return _lsClient.lookupRabbitMqUri(_rabbitMqProductId, _rabbitMqTypeId, _rabbitMqEndPointTypeId);
   }

   /**
    * Depends on _hostManager from initHostManager. On failure the subscriber is left null, so
    * shutdownService skips stopping it.
    */
   public void listenVpxd() {
      try {
         _vpxdSubscriber = new VpxdNotificationSubscriber(_hostManager);
         _vpxdSubscriber.subscribe();
      } catch (Exception ex) {
         _logger.warn("Got Exception in Vpxd notification setup.", ex);
         _vpxdSubscriber = null;
      }
   }

   /**
    * Requires _vcUri. It uses a short-lived client with its own configuration and trust store,
    * which the finally block shuts down whether or not the lookup succeeds.
    */
   public void lookupVcUuid() {
      _logger.info("Looking up VC uuid ...");

      EvdatixContextLoader.initContext(new String[] {"com.vmware.vim.binding.vim", "com.vmware.vim.binding.dataservice"}, true);
      HttpClientConfiguration httpConfig = HttpClientConfiguration.Factory.newInstance();
      httpConfig.getHttpConfiguration().setTrustStore(_cmTrustStore);

      Client client = Client.Factory.createClient(_vcUri, versions.VIM_VERSION_NEWEST, httpConfig);
      try {
         // Points at the fixed ServiceInstance object that VC exposes at a well-known reference.
         ManagedObjectReference siRef = new ManagedObjectReference("ServiceInstance", "ServiceInstance", null);
         ServiceInstance serviceInstance = client.createStub(ServiceInstance.class, siRef);
         ServiceInstanceContent sic = serviceInstance.retrieveContent();
         _vcUuid = sic.getAbout().getInstanceUuid();
         _logger.info("VC uuid = " + _vcUuid);
      } finally {
         client.shutdown();
      }
   }

   public void startCmNotificationHandlerThread() {
      // The property is in seconds, with the Constants value as its default, and is converted to
      // milliseconds; for example, 10 becomes 10000.
      long brokerURLListPollinterval = 1000L * Utils.getNonNegativeIntegerParam(_props, "mbcs.config.mq.URLPollingPeriodSeconds",
            Constants.MBCS_MQ_URL_POLLING_DEFAULT_PERIOD_SECONDS);
      _cmNotificationHandlerThread = new CmNotificationHandlerThread(brokerURLListPollinterval);
      _cmNotificationHandlerThread.start();

   }

   /**
    * On failure the exception is only logged and _hostManager stays null, which listenVpxd and
    * shutdownService then receive.
    */
   public void initHostManager() {
      try {
         _hostManager = HostManager.createInstance(_vcUri);
      } catch (Exception ex) {
         _logger.warn("Got Exception in creating HostManager instance.", ex);
      }
   }

   /**
    * Creates the instance on first use. If construction throws, the process exits with status 1.
    */
   public static Main getInstance() {
      try {
         if (_mbcsMain == null) {
            _mbcsMain = new Main();
         }
      } catch (Exception ex) {
         _logger.warn("Got Exception in creating Main instance, exit.", ex);
         System.exit(1);
      }
      return _mbcsMain;
   }

   public static Main getService() {
      return getInstance();
   }

   public void startMainInitThread() {
      _logger.info("Start main initialization thread ...");
      MainInitThread init = new MainInitThread();
      init.start();
   }

   /**
    * loginLs blocks until it succeeds. The four lookups then run in this order because
    * lookupVcUuid needs _vcUri and lookupStsRootCerts needs _ssoAdminUri, and they are retried
    * together every 30 s until all succeed. Failures in initHostManager or listenVpxd do not stop
    * init, and _initDone and GREEN are set last.
    */
   public void init() {
      _logger.info("Message Bus Config service initialization ...");

      loginLs();

      while (true) {
         try {
            lookupVcUri();
            lookupVcUuid();
            lookupSsoAdminUri();
            lookupStsRootCerts();
            break;
         } catch (Exception ex) {
            _logger.error("Got exception lookuping up VC/IS.", ex);
            sleepBeforeRetry();
         }
      }

      initHostManager();
      startCmNotificationHandlerThread();
      listenVpxd();
      _initDone = true;
      setHealthStatus(HealthStatusCode.GREEN, "cis.mbcs.initialized");

      _logger.info("Message Bus Config service initialization completed.");
   }

   // Starts initialization in the background and the HTTP server.
   public void startService() throws Exception {
      _logger.info("Message Bus Config service starting up ...");
      // Starts initialization on the singleton, so init() runs on the same instance that
      // getInstance returns to other code.
      Main mbcs = Main.getInstance();
      mbcs.startMainInitThread();
      _httpServer.start();
      _logger.info("Message Bus Config service started.");
   }

   /**
    * Stops only the parts that were created, so it can run even if init() never finished.
    */
   public void shutdownService() throws Exception {
      _logger.info("Message Bus Config service shutting down...");
      if (_httpServer != null) {
         _httpServer.stop();
      }
      if (_vpxdSubscriber != null) {
         _vpxdSubscriber.stop();
      }
      if (_hostManager != null) {
         _hostManager.logoutVc();
      }
      _logger.info("Message Bus Config service stopped");
   }

}
