package com.vmware.vim.query.client.kv.impl;

import com.vmware.cis.kv.client.AuthenticationStrategy;
import com.vmware.cis.kv.client.ClientManager;
import com.vmware.cis.kv.client.KVClient;
import com.vmware.cis.kv.client.KVClientFactory;
import com.vmware.cis.kv.client.exception.KVException;
import com.vmware.vim.binding.cis.kv.Manager;
import com.vmware.vim.binding.cis.kv.authentication.SessionManager;
import com.vmware.vim.binding.cis.kv.fault.NotAuthenticatedFault;
import com.vmware.vim.binding.cis.kv.version.internal.version1;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.ext.InvocationContext;
import com.vmware.vim.vmomi.client.ext.RequestRetryCallback;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;

import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.Stub;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vim.vmomi.core.impl.RequestContextImpl;
import com.vmware.vim.vmomi.core.security.impl.SignInfoImpl;
import com.vmware.vim.vmomi.core.types.VmodlContext;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wraps one VMOMI client for the key-value service. It tracks every ClientManager it hands out so
 * that close() can close them all.
 */
class KVClientImpl implements KVClient {
   private static final Log _log = LogFactory.getLog(KVClientImpl.class);
   private URI _serverUri;
   private String _vmomiContext = "/vmomi/sdk/";
   private static final KVClientFactory.Configuration DEFAULT_CONFIGURATION =
      new KVClientFactory.DefaultConfiguration();
   private Client _vmomiDsClient;
   private List<ClientManager> _clientManagerList;   // list of all client manager
   private boolean _closed = false;
   private AuthenticationStrategy _authStrategy;

   static {
      // Registers the binding package with the EVDATIX context once per class load. An
      // IllegalArgumentException is treated as already initialized and only logged, so loading
      // this class does not fail.
      try {
         VmodlContext.initContext(new String[] {"com.vmware.vim.binding.cis.kv"});
      } catch (IllegalArgumentException e) {
         if (_log.isWarnEnabled()) {
            _log.warn("InitContext threw IllegalArgumentException:" + e.getMessage());
            _log.warn("This will happen if the context"
                  + " com.vmware.vim.binding.cis.kv"
                  + "is already initialized");
         }
      }
   }

   /**
    * Creates KVClient object for the specified URI and HttpConfiguration using
    * the specified authentication strategy.  If you specify an authentication
    * strategy, then the client logs in again through it when the server
    * reports that the session is not authenticated.
    *
    * @param uri Web service URI for the key value cluster, for example
    *         <i>https://<host>:<port></i>
    * @param config Http configuration object.
    * @param as AuthenticationStrategy
    * @param version Class representing the version.
    */
   @Deprecated
   public KVClientImpl(URI uri, HttpConfiguration config, AuthenticationStrategy as, Class<?> version) {
      _serverUri  = uri;
      _authStrategy = as;
      // Synchronized because managers are added and removed through separate calls. close()
      // iterates while holding the list's own lock, which a synchronized list requires.
      _clientManagerList = Collections.synchronizedList(new ArrayList<ClientManager>());
      createVmomiClient(config, version);
   }

   /**
    * Creates a KVClient for the specifed URI and configuration.
    *
    * @param uri Web service URI for the key value cluster, for example
    *      <i>https://<host>:<port></i>
    * @param config Contains http configuration and authentication strategy.
    */
   public KVClientImpl(URI uri, KVClientFactory.Configuration config) {
      _serverUri  = uri;
      // A null configuration falls back to one shared default instance.
      if (config == null) {
         config = DEFAULT_CONFIGURATION;
      }
      _authStrategy = config.getAuthenticationStrategy();
      HttpClientConfiguration clientConfig = config.getClientConfig();
      Class<?> version = config.getVersion();
      _clientManagerList = Collections.synchronizedList(new ArrayList<ClientManager>());
      createVmomiClient(clientConfig, version);
   }

   /**
    * Return KeyValue Manager.
    * @see com.vmware.vim.binding.cis.kv.Manager
    */
   @Override
   public Manager getKeyValueManager() {
      // A new stub is created on every call, always for the same fixed managed object reference.
      ManagedObjectReference reference = new ManagedObjectReference("KVManager", "ds-kv-mgr");
      return _vmomiDsClient.createStub(Manager.class, reference);
   }

   @Override
   public ClientManager getKeyValueClientManager() {
      // Each call creates and registers a new manager. It stays in the list until it reports
      // itself closed or this client is closed.
      ClientManagerImpl clientManager = new ClientManagerImpl(this);
      clientManager.setServerManager(getKeyValueManager());
      _clientManagerList.add(clientManager);
      return clientManager;
   }

   /**
    * Log into the server using saml token.
    * @param samlToken   Saml token used to login.
    * @param privateKey private key used to sign request.
    */
   @Override
   public void loginBySamlToken(SamlToken samlToken, PrivateKey privateKey) throws KVException {
      ManagedObjectReference reference = new ManagedObjectReference("KVSessionManager", "kvSessionManager");
      SessionManager authManager = _vmomiDsClient.createStub(SessionManager.class, reference);

      Future<Void> f = new BlockingFuture<Void>();
      RequestContextImpl requestContext = new RequestContextImpl();
      requestContext.setSignInfo(new SignInfoImpl(privateKey, samlToken));
      ((Stub) authManager)._setRequestContext(requestContext);
      authManager.loginBySamlToken(f);
      try {
         // Blocks until the server answers. Any failure, including interruption, is wrapped in
         // KVException.
         f.get();
      } catch (Exception e) {
         throw new KVException  (e);
      }
   }

   /**
    * Creates a session with the specified username and password.
    * @param username Username to be used for the session.
    * @param password Password to be used for the session.
    */
   @Override
   public void login(String username, String password) throws KVException {
      ManagedObjectReference reference = new ManagedObjectReference("KVSessionManager", "kvSessionManager");
      SessionManager authManager = _vmomiDsClient.createStub(SessionManager.class, reference);

      Future<Void> f = new BlockingFuture<Void>();
      authManager.login(username, password, f);
      try {
         f.get();
      } catch (Exception e) {
         throw new KVException(e);
      }
   }

   /**
    * Log out from the server.
    * @return true if logged out successfully.
    */
   @Override
   public boolean logout() {
      ManagedObjectReference reference = new ManagedObjectReference("KVSessionManager", "kvSessionManager");
      SessionManager authManager = _vmomiDsClient.createStub(SessionManager.class, reference);

      Future<Boolean> f = new BlockingFuture<Boolean>();
      authManager.logout(f);
      try {
         // Unlike login, a failure here surfaces as an unchecked RuntimeException.
         return f.get();
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   @Override
   public void close() {
      // Set before closing managers. Their reportClientMgrClosed callbacks then skip removal, so
      // the list is not modified during this loop; it is cleared once afterwards.
      _closed = true;
      synchronized (_clientManagerList) {
         for (ClientManager clientMgr : _clientManagerList) {
            clientMgr.close();
         }
         _clientManagerList.clear();
      }

      // Logout runs before shutdown because it needs the live VMOMI client.
      try {
         if (!logout()) {
            _log.debug("not logging out");
         }
      } finally {
         _vmomiDsClient.shutdown();
      }
   }

   /**
    * report that the client manager client mgr closed indicating that it is no longer valid.
    */
   protected void reportClientMgrClosed(ClientManager clientMgr) {
      // After close() starts, removal is left to the clear() in close().
      if (!_closed) {
         _clientManagerList.remove(clientMgr);
      }
   }

   private void createVmomiClient(HttpClientConfiguration httpClientConfig, Class<?> version) {
      // Without a client configuration, a fresh HttpClientConfiguration with default HTTP settings
      // is used.
      if (httpClientConfig == null) {
         createVmomiClient((HttpConfiguration) null, version);
      } else {
         createVmomiClient(httpClientConfig, httpClientConfig.getHttpConfiguration(),
                 version);
      }
   }

   private void createVmomiClient(HttpConfiguration httpConfig, Class<?> version) {
      HttpClientConfiguration httpClientConfig = HttpClientConfiguration.Factory.newInstance();
      createVmomiClient(httpClientConfig, httpConfig, version);
   }

   private void createVmomiClient(HttpClientConfiguration httpClientConfig, HttpConfiguration httpConfig,
           Class<?> version) {
      URI vmomiUri;
      try {
         // get rid of trailing "/"
         String uri = _serverUri.toString();
         while (uri.endsWith("/")) {
            uri = uri.substring(0, uri.length() - 1);
         }

         vmomiUri = new URI(uri + _vmomiContext);
      } catch (URISyntaxException e) {
         throw new IllegalStateException(e);
      }

      if (httpConfig == null) {
         httpConfig = HttpConfiguration.Factory.newInstance();
      }

      // The caller's HttpClientConfiguration is modified in place. Its HTTP configuration and
      // retry callback are overwritten.
      httpClientConfig.setHttpConfiguration(httpConfig);
      final KVClient thisClient = this;
      if (_authStrategy != null) {
         httpClientConfig.setRequestRetryCallback(new RequestRetryCallback() {
            public boolean retry(Exception e, InvocationContext ic, int retrycount) {
               // Only NotAuthenticatedFault triggers a re-login; every other failure is passed on
               // without a retry.
               if (!(e instanceof NotAuthenticatedFault)) {
                  if (_log.isWarnEnabled()) {
                     _log.warn("Cannot handle server exception: " + e);
                  }
                  return false;
               }
               // Retries continue while retrycount is at most the maximum. With a maximum of 3, a
               // count of 4 stops.
               if (retrycount > _authStrategy.getMaxLoginAttempts()) {
                  if (_log.isWarnEnabled()) {
                     _log.warn("Unable to login to server after retries:" + retrycount);
                  }
                  return false;
               }
               if (_log.isDebugEnabled()) {
                  _log.debug("Calling caller-defined login method");
               }
               // The caller's login runs on the thread whose call failed. Returning true lets the
               // request be retried with the new session.
               _authStrategy.login(thisClient);
               if (_log.isDebugEnabled()) {
                  _log.debug("Done calling caller-defined login method");
               }
               return true;
            }
         });
      }
      // With no version given, version1 is used.
      if (version == null) {
         version = version1.class;
      }
      _vmomiDsClient = Client.Factory.createClient(vmomiUri, version, httpClientConfig);
   }

   @Override
   public URI getServerUri() {
      return URI.create(_serverUri.toString());
   }

}
