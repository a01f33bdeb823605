/*
 * Keeps one shared VMOMI client to VC, built from a trust-store HTTP configuration and a
 * fixed-size worker pool, and keeps its session logged in with the process's SAML token and
 * private key. initConnectionManager creates the singleton once. login() then runs retryLogin,
 * which calls loginByToken on a separate client and copies the resulting session onto the shared
 * client's binding. A retry callback on the shared configuration handles failed calls: a
 * NotAuthenticated call either adopts the shared client's newer session or starts another login,
 * and no other fault is retried. _stubConnected is the flag these paths share, and shutdown() logs
 * out and drops the client only while it is set.
 */
package com.vmware.cis.mbcs.main;

import com.vmware.vim.binding.vim.ServiceInstance;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.SessionManager;
import com.vmware.vim.binding.vim.UserSession;
import com.vmware.vim.binding.vim.fault.NotAuthenticated;
import com.vmware.vim.binding.vim.version.versions;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.ManagedObjectNotFound;
import com.vmware.vim.binding.vmodl.fault.RequestCanceled;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.common.ProtocolBinding;
import com.vmware.vim.vmomi.client.common.UnexpectedStatusCodeException;
import com.vmware.vim.vmomi.client.ext.InvocationContext;
import com.vmware.vim.vmomi.client.ext.RequestRetryCallback;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.client.http.HttpProtocolBinding;

import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.Stub;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vim.vmomi.core.impl.RequestContextImpl;
import com.vmware.vim.vmomi.core.security.impl.SignInfoImpl;

import java.net.URI;
import java.security.PrivateKey;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

public class MBCSVlsiConnectionManager
{
   private static final Logger _logger = Logger.getLogger(MBCSVlsiConnectionManager.class);

   private HttpConfiguration           _vmomiHttpConfig;
   private HttpClientConfiguration     _vmomiClientConfig;
   private Client                      _vlsiClient;
   /**
    * Default used only by the no-argument constructor; the public path overwrites it with the
    * caller's count.
    */
   private int                         _numWorkers = 5;

   /**
    * Highest retryCount at which the callback still starts a fresh login.
    */
   private final int                   _authRetryCount = 3;
   private SessionManager              _sessionManager;
   /**
    * Set true after a login or a session transfer. Set false on a 503, just before a fresh login
    * and at shutdown. Read by login() and isConnected().
    */
   private final AtomicBoolean         _stubConnected = new AtomicBoolean(false);

   /**
    * Singleton returned by initConnectionManager.
    */
   private static MBCSVlsiConnectionManager _connectionManager = null;

   private URI _vcURI;

   private MBCSVlsiConnectionManager()
   {

   }

   private MBCSVlsiConnectionManager(URI vcURI, int numWorkers)
   {
      _vcURI = vcURI;
      _numWorkers = numWorkers;

      // Order matters: createHttpClientConfig attaches _vmomiHttpConfig and creates the client, so
      // the HTTP configuration must exist first.
      createHttpConfig();
      createHttpClientConfig();
   }

   /**
    * Creates the instance on the first call; later calls return that same instance and ignore
    * their arguments.
    */
   public static synchronized MBCSVlsiConnectionManager initConnectionManager(URI vcURI, int numWorkers)
   {
      assert (null != _connectionManager) == false;

      if (null == _connectionManager) {
         _connectionManager = new MBCSVlsiConnectionManager(vcURI, numWorkers);
      }

      return _connectionManager;
   }

   private void createHttpClientConfig() {
      assert _vmomiClientConfig == null;
      _vmomiClientConfig = HttpClientConfiguration.Factory.newInstance();
      if (_vmomiClientConfig == null) {
         throw new IllegalArgumentException("Unable to instantiate Admin HTTP config");
      }

      // Pool of up to _numWorkers threads; idle threads are terminated
      // after 300 seconds
      ThreadPoolExecutor executor = new ThreadPoolExecutor(_numWorkers, _numWorkers,
            300L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
      // Without this, core threads would never time out, because the 300 second keep-alive
      // otherwise applies only to threads beyond the core size.
      executor.allowCoreThreadTimeOut(true);
      _vmomiClientConfig.setExecutor(executor);

      _vmomiClientConfig.setHttpConfiguration(_vmomiHttpConfig);

      _logger.debug("Setting up auth retry. Max retries = " + _authRetryCount);
      // Returning true asks the client to send the failed request again; returning false lets the
      // failure reach the caller.
      _vmomiClientConfig.setRequestRetryCallback(new RequestRetryCallback() {

         @Override
         public boolean retry(Exception exception,
                              InvocationContext context,
                              int retryCount) {
            // Check if we can handle the exception
            if (exception instanceof UnexpectedStatusCodeException) {
               int statusCode = ((UnexpectedStatusCodeException) exception).getStatusCode();
               _logger.debug("UnexpectedStatusCodeException for VPXD. Code: " + statusCode);

               // 503: service unavailable
               if (statusCode == 503) {
                  // Clearing the flag makes the next retryLogin perform a real login instead of
                  // returning early; the 503 request itself is not resent.
                  _stubConnected.set(false);
               }
               return false;
            }

            // Ignore ManagedObjectNotFound exceptions
            if (exception instanceof ManagedObjectNotFound) {
               ManagedObjectReference moRef = ((ManagedObjectNotFound) exception).getObj();
               _logger.debug("ManagedObjectNotFound: " + moRef.toString());
               return false;
            }

            // Ignore request cancelled exception
            if (exception instanceof RequestCanceled) {
               _logger.debug("PropertyCollector RequestCancelled");
               return false;
            }

            // Only authentication failures are retried
            if (!(exception instanceof NotAuthenticated)) {
               _logger.warn("Cannot handle exception during retry ", exception);
               return false;
            }

            // Compares the session the failed call carried with the one currently on the shared
            // client, to find out whether another thread has already logged in again.
            ProtocolBinding currentBinding = context.getBinding();
            ProtocolBinding adminBinding = _vlsiClient.getBinding();

            String currentSessionId = null;
            String adminSessionId = null;

            if (currentBinding.getSession() != null) {
               currentSessionId = currentBinding.getSession().getId();
            }

            if (adminBinding.getSession() != null) {
               adminSessionId = adminBinding.getSession().getId();
            }

            // Check if the current session is stale (not authorized) and the
            // admin
            // session is different. Transfer the session
            if (currentSessionId != null && adminSessionId != null && !adminSessionId.equals(currentSessionId)) {
               currentBinding.setSession(adminBinding.getSession());
               _stubConnected.set(true);
               _logger.debug("Succesfully Transfered a session from the admin client");
               return true;
            }

            // With a limit of 3, a retryCount of 3 still logs in again, while a count of 4 gives
            // up and returns the failure.
            if (retryCount > _authRetryCount) {
               _logger.error("Unable to login after " + retryCount + " retries");
               return false;
            }

            if (_logger.isDebugEnabled()) {
               _logger.debug(String.format("Client retrying login as Admin: attempt %s. Exception %s", retryCount,
                     exception.getClass().getName()));
            }
            // Cleared first so that retryLogin does not take its early return because of a stale
            // true value.
            _stubConnected.set(false);
            retryLogin();
            return true;
         }
      });

      _vlsiClient = Client.Factory.createClient(_vcURI, versions.VIM_VERSION_NEWEST, _vmomiClientConfig);
   }

   /**
    * Synchronized so only one thread logs in at a time. Threads that were waiting for the lock
    * then see _stubConnected already true and return. Any failure is rethrown as a
    * RuntimeException.
    */
   private synchronized void retryLogin() {
      assert _vlsiClient != null;

      try {
         if (_stubConnected.get()) {
            // Some other thread reconnected the stub
            _logger.debug("Some other thread reconnected the stub");
            return;
         }

         _logger.debug("Retrying a login");
         _logger.info("Logging into VC using SAML token ...");

         // Retrieve security token and key.
         PrivateKey key = Main.getInstance().getPrivateKey();
         SamlToken token = Main.getInstance().getSamlToken();

         // A separate client that shares the same configuration, so it uses the same executor,
         // trust store and retry callback.
         Client loginClient = Client.Factory.createClient(_vcURI, versions.VIM_VERSION_NEWEST, _vmomiClientConfig);

         // Get a stub fron this client
         ServiceInstance serviceInstance = loginClient.createStub(ServiceInstance.class, "ServiceInstance");
         Future<ServiceInstanceContent> siContentFuture = new BlockingFuture<ServiceInstanceContent>();
         serviceInstance.getContent(siContentFuture);
         ServiceInstanceContent siContent = siContentFuture.get();

         // Retrive session manager
         _sessionManager = loginClient.createStub(SessionManager.class, siContent.getSessionManager());
         Future<UserSession> userSession = new BlockingFuture<UserSession>();

         RequestContextImpl ctx = new RequestContextImpl();
         // Signs the loginByToken request with the private key and SAML token, which is what this
         // holder-of-key login requires.
         ctx.setSignInfo(new SignInfoImpl(key, token));
         ((Stub) _sessionManager)._setRequestContext(ctx);

         // Login using the stub session manager
         _sessionManager.loginByToken("en", userSession);
         userSession.get();

         HttpProtocolBinding loginBinding = (HttpProtocolBinding) loginClient.getBinding();
         HttpProtocolBinding adminBinding = (HttpProtocolBinding) _vlsiClient.getBinding();
         // Copying the new session onto the shared binding makes every stub created from
         // _vlsiClient use it on its next request.
         adminBinding.setSession(loginBinding.getSession());
         _logger.info("Successfully logged in as admin");
         _stubConnected.set(true);
      }
      catch (Exception e) {
         _logger.error("Encountered an error during login retry");
         throw new RuntimeException(e);
      }
   }

   private void createHttpConfig()
   {
      assert null == _vmomiHttpConfig;

      _vmomiHttpConfig = HttpConfiguration.Factory.newInstance();
      _vmomiHttpConfig.setTrustStore(Main.getInstance().getTrustStore());
   }

   /**
    * Returns the flag after the attempt. A failed login reaches the caller as the RuntimeException
    * thrown by retryLogin, not as false.
    */
   public boolean login()
   {
      retryLogin();

      return _stubConnected.get();
   }

   public Client getClient()
   {
      assert null != _vlsiClient;
      return _vlsiClient;
   }

   public boolean isConnected()
   {
      return _stubConnected.get();
   }

   /**
    * Acts only while connected. Afterwards the client and configurations are null, so getClient
    * must not be called again.
    */
   public void shutdown()
   {
      assert null != _vlsiClient;
      assert null != _sessionManager;

      if (_stubConnected.get()) {
         try {
            _logger.info("Logging out VC ...");
            // Any logout error is dropped so that the client below is still shut down.
            _sessionManager.logout();
         } catch (Exception e) {

         }
         _sessionManager = null;
         _logger.info("Shutting down VC client ...");
         _vlsiClient.shutdown();

         // Null out the objects so that their state wont
         // stick around for the next time
         _vlsiClient = null;
         _vmomiHttpConfig = null;
         _vmomiClientConfig = null;
         _stubConnected.set(false);
      }
   }
}
