/*
 * Builds the data service client. From a base URI it creates a VMOMI client bound at that base
 * plus the vmomi context, takes the Apache HTTP client out of that client's binding, and creates
 * the authentication manager, query dispatcher and object service locator over them. The
 * authentication manager sends its login requests through that same HTTP client, so cookies it
 * receives land in the store the binding uses. When an authentication strategy is given, a retry
 * callback answers NotAuthenticatedFault by calling the strategy's login and letting the request
 * be retried. Service information is fetched once and cached, while tag and authorization stubs
 * are made fresh on each call.
 */
package com.vmware.vim.query.client.impl;

import com.vmware.cis.authorization.client.AuthorizationServiceClient;
import com.vmware.cis.authorization.client.impl.AuthorizationServiceClientimpl;
import com.vmware.cis.ol.client.ObjectServiceLocator;
import com.vmware.vim.binding.dataservice.Service;
import com.vmware.vim.binding.dataservice.ServiceInformation;
import com.vmware.vim.binding.dataservice.accesscontrol.AuthorizationService;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.AuthorizationServiceInternal;
import com.vmware.vim.binding.dataservice.fault.NotAuthenticatedFault;
import com.vmware.vim.binding.dataservice.tagging.TagManager;
import com.vmware.vim.binding.dataservice.version.internal.version2;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.InvalidRequest;
import com.vmware.vim.query.client.AuthenticationData;
import com.vmware.vim.query.client.AuthenticationStrategy;
import com.vmware.vim.query.client.Client;
import com.vmware.vim.query.client.ClientFactory;
import com.vmware.vim.query.client.QueryAuthenticationManager;
import com.vmware.vim.query.client.QueryDispatcher;
import com.vmware.vim.query.client.exception.NotImplementedException;
import com.vmware.vim.query.client.exception.ServiceUnavailableException;
import com.vmware.vim.query.client.provider.impl.AtomFeedUnmarshaller;
import com.vmware.vim.query.client.provider.impl.XMLAtomFeedUnMarshaller;
import com.vmware.vim.vmomi.client.common.ProtocolBinding;
import com.vmware.vim.vmomi.client.ext.InvocationContext;
import com.vmware.vim.vmomi.client.ext.RequestRetryCallback;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.client.http.HttpProtocolBinding;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vim.vmomi.core.types.VmodlContext;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.AbstractHttpClient;

/**
 * Implementation of the client interface for data service
 */
public class ClientImpl implements Client {

   private static final Log _log = LogFactory.getLog(ClientImpl.class);
   /**
    * One unmarshaller instance is shared by every ClientImpl and handed to each new dispatcher in
    * setupManagers.
    */
   private static final AtomFeedUnmarshaller UNMARSHALLER = new XMLAtomFeedUnMarshaller();

   static {
      // TODO: do something better than this?
      try {
         // Runs once when the class loads; catching the exception keeps class initialization from
         // failing, which would leave ClientImpl unusable.
         VmodlContext.initContext(new String[] {
                  "com.vmware.vim.binding.dataservice",
         });
         // This fails if the context was already initialized
      }catch (IllegalArgumentException e) {
         if(_log.isWarnEnabled()){
            _log.warn("InitContext threw IllegalArgumentException:" + e.getMessage());
            _log.warn("This will happen if the context com.vmware.vim.binding.dataserviceis already initialized");
         }
      }
   }

   // By default use httpClient supplied config
   private static final ClientFactory.Configuration DEFAULT_CONFIGURATION = new ClientFactory.Configuration() {

      // All three getters return null, which later code turns into defaults: a new
      // HttpClientConfiguration, the version2 binding version and no retry callback.
      public HttpClientConfiguration getClientConfig() {
         return null;
      }

      public Class<?> getVersion() {
         return null;
      }

      public AuthenticationStrategy getAuthenticationStrategy() {
         return null;
      }
   };

   /**
    * The base URI with all trailing slashes removed; the secure and vmomi contexts are appended to
    * it and begin with a slash.
    */
   private String _baseUri;
   private String _secureContext = "/secure";
   /**
    * Read only while the VMOMI client is built in the constructor, so a later setVmomiContext does
    * not change where an existing client points.
    */
   private String _vmomiContext = "/vmomi/sdk/";
   private HttpClient _client;
   protected com.vmware.vim.vmomi.client.Client _vmomiDsClient;
   private QueryDispatcherImpl _dispatcher;
   private QueryAuthenticationManagerImpl _authManager; // convenience field, to avoid casts
   protected AuthenticationStrategy _authStrategy;
   /**
    * Volatile so the double-checked locking in getServiceInformation publishes a fully built value
    * to other threads.
    */
   private volatile ServiceInformation _serviceInformation; // lazily cached
   private ObjectServiceLocator _objSvcLocator;

   @Deprecated
   public ClientImpl(URI uri, HttpConfiguration config, AuthenticationData data, AuthenticationStrategy as, Class<?> version) {
      // Strips every trailing slash: a URI ending in "//" loses both, so appending "/secure" or
      // "/vmomi/sdk/" gives a single slash.
      _baseUri = uri.toString();
      while (_baseUri.endsWith("/")) {
         _baseUri = _baseUri.substring(0, _baseUri.length() - 1);
      }
      // Must be set before getVmomiDsClient runs, since that method reads _authStrategy to decide
      // whether to install the login retry callback.
      _authStrategy = as;

      _vmomiDsClient = getVmomiDsClient(config, version);
      // Needs the VMOMI client first, because the HTTP client is taken from its binding;
      // setupManagers then relies on both being present.
      _client = getVmomiHttpClient();

      setupManagers(uri, data);
   }

   public ClientImpl(URI uri, ClientFactory.Configuration config) {
      _baseUri = uri.toString();
      while (_baseUri.endsWith("/")) {
         _baseUri = _baseUri.substring(0, _baseUri.length() - 1);
      }
      // A null configuration behaves like one whose getters all return null.
      if (config == null) {
         config = DEFAULT_CONFIGURATION;
      }

      _authStrategy = config.getAuthenticationStrategy();

      _vmomiDsClient = getVmomiDsClient(config.getClientConfig(), config.getVersion());
      _client = getVmomiHttpClient();

      // No authentication data is passed, so the authentication manager adopts the HTTP client's
      // current cookie store.
      setupManagers(uri, null);
   }

   public QueryAuthenticationManager getAuthenticationManager() {
      return _authManager;
   }

   public QueryDispatcher getQueryDispatcher() {
      return _dispatcher;
   }

   public ObjectServiceLocator getObjectServiceLocator() {
      return _objSvcLocator;
   }

   /**
    * Returns the vmomi client to be used for calling other managed object
    * outside of the data service managed objects.
    */
   public com.vmware.vim.vmomi.client.Client getVmomiClient() {
      return _vmomiDsClient;
   }


   /**
    * @return the client to manage tags
    */
   public TagManager getTagManager() {
      // A new stub is made on every call; the reference's type and value name the server-side tag
      // manager object.
      ManagedObjectReference reference = new ManagedObjectReference("InventoryServiceTagManager", "tagManager");
      return _vmomiDsClient.createStub(TagManager.class, reference);
   }

   /**
    * @return service information
    */
   public ServiceInformation getServiceInformation() throws ServiceUnavailableException, NotImplementedException {
      // Double-checked locking: once a value is cached, callers skip the lock, and the second
      // check inside the lock keeps two threads from both fetching.
      if (_serviceInformation == null) {
         synchronized(this) {
            if (_serviceInformation == null) {
               // Get service information from the server (only once)
               ManagedObjectReference reference = new ManagedObjectReference("InventoryService", "service");
               Service service = _vmomiDsClient.createStub(Service.class, reference);
               Future<ServiceInformation> f = new BlockingFuture<ServiceInformation>();
               service.getInfo(f);
               try {
                  _serviceInformation = f.get();
               } catch (InterruptedException e) {
                  throw new ServiceUnavailableException("Cannot get service information", e);
               } catch (ExecutionException e) {
                  // The cause picks the exception: InvalidRequest from the server becomes
                  // NotImplementedException, any other failure ServiceUnavailableException.
                  // Nothing is cached on failure, so a later call asks the server again.
                  Throwable t = e.getCause();
                  if (t instanceof InvalidRequest) {
                     // TODO there is no retry here (not needed)
                     throw new NotImplementedException("Cannot get service information", e);
                  }
                  throw new ServiceUnavailableException("Cannot get service information", e);
               }
            }
         }
      }
      return _serviceInformation;
   }

   /**
    * {@inheritDoc}
    */
   public void close() {
      // The VMOMI client is shut down before the dispatcher is closed; neither is recreated, so
      // the instance is finished after this.
      _vmomiDsClient.shutdown();
      _dispatcher.close();
   }

   /**
    * {@inheritDoc}
    */
    @Override
    public AuthorizationService getAuthorizationService() {
      ManagedObjectReference reference = new ManagedObjectReference("AuthorizationService", "authorizationService");
      return _vmomiDsClient.createStub(AuthorizationService.class, reference);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AuthorizationServiceInternal getAuthorizationServiceInternal() {
       ManagedObjectReference reference = new ManagedObjectReference("AuthorizationServiceInternal", "authorizationServiceInternal");
       return _vmomiDsClient.createStub(AuthorizationServiceInternal.class, reference);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AuthorizationServiceClient newAuthorizationServiceClient(boolean enableClientSideCaching) {
       return new AuthorizationServiceClientimpl(this, enableClientSideCaching);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AuthorizationServiceClient newAuthorizationServiceClient(Set<String> products, Set<String> providerIds) {
       // Client-side caching is always enabled in this form, and the product and provider id sets
       // are handed to the authorization client.
       return new AuthorizationServiceClientimpl(this, true, products, providerIds);
    }

    private URI getVmomiUri() {
      try {
         // Joins the stripped base with the vmomi context, so a base ending in "/ds" becomes
         // ".../ds/vmomi/sdk/". A malformed result is rethrown unchecked because the constructors
         // declare no checked exceptions.
         return new URI(getBaseUri() + _vmomiContext);
      } catch (URISyntaxException e) {
         throw new IllegalStateException(e);
      }
   }

   /*
    * Obtains the HTTP client being used
    * internally by the binding
    */
   private AbstractHttpClient getVmomiHttpClient() {
      // ensure expected binding type
      ProtocolBinding binding = _vmomiDsClient.getBinding();
      // Both checks fail during construction, since cookie handling and ticket login need the
      // concrete AbstractHttpClient behind an HTTP binding.
      if (!(binding instanceof HttpProtocolBinding)) {
         throw new IllegalStateException("Cannot handle authentication for VMOMI client"
                  + ":Binding not of type HttpProtocolBinding");
      }

      // ensure http client is a HTTP binding impl
      Object impl = ((HttpProtocolBinding) binding).getImpl();
      if (!(impl instanceof AbstractHttpClient)) {
         throw new IllegalStateException("Cannot handle authentication for VMOMI client"
                  + ": Implementation not instance of AbstractHttpClient");
      }

      AbstractHttpClient client = ((AbstractHttpClient) impl);

      return client;
   }

   private com.vmware.vim.vmomi.client.Client getVmomiDsClient(HttpClientConfiguration httpClientConfig, Class<?> version) {
      // A null configuration falls back to a fresh HttpClientConfiguration through the legacy
      // overload; otherwise the caller's configuration and its own HttpConfiguration are reused.
      if (httpClientConfig == null) {
         return getVmomiDsClient((HttpConfiguration) null, version);
      }

      return getVmomiDsClient(httpClientConfig, httpClientConfig.getHttpConfiguration(),
               version);
   }

   @SuppressWarnings("deprecation")
   private com.vmware.vim.vmomi.client.Client getVmomiDsClient(HttpConfiguration httpConfig, Class<?> version) {
      // Always starts from a new HttpClientConfiguration, so legacy callers get only their
      // HttpConfiguration applied.
      HttpClientConfiguration httpClientConfig = HttpClientConfiguration.Factory.newInstance();

      // Legacy HttpConfig information
      return getVmomiDsClient(httpClientConfig, httpConfig, version);
   }

   private com.vmware.vim.vmomi.client.Client getVmomiDsClient(HttpClientConfiguration httpClientConfig, HttpConfiguration httpConfig,
            Class<?> version) {
      if (httpConfig == null) {
         httpConfig = HttpConfiguration.Factory.newInstance();
      }

      // The HttpClientConfiguration passed in is itself changed: its HTTP configuration is set
      // here and its retry callback below.
      httpClientConfig.setHttpConfiguration(httpConfig);

      // Inside the anonymous callback, this refers to the callback, so the outer instance is
      // captured to hand to the strategy's login.
      final Client thisClient = this;

      // Without a strategy no callback is installed, and this code does not retry a
      // NotAuthenticatedFault.
      if (_authStrategy != null) {
         httpClientConfig.setRequestRetryCallback(new RequestRetryCallback() {

            public boolean retry(Exception exception, InvocationContext context, int retrycount) {
               // Check what kind of exception has arrived
               if (!(exception instanceof NotAuthenticatedFault)) {
                  if (_log.isTraceEnabled()) {
                     _log.trace("Cannot handle server exception: " + exception);
                  }
                  return false;
               }

               // Now ensure that we didn't exceed retry count
               if (retrycount > _authStrategy.getMaxLoginAttempts()) {
                  if (_log.isWarnEnabled()) {
                     _log.warn("Unable to login to server after retries:" + retrycount);
                  }
                  return false;
               }

               // Retry by triggering callback function
               if (_log.isDebugEnabled()) {
                  _log.debug("Calling caller-defined login method");
               }
               // Login runs within the failed request's retry handling; returning true afterwards
               // lets the request be retried with the new session.
               _authStrategy.login(thisClient);
               if (_log.isDebugEnabled()) {
                  _log.debug("Done calling caller-defined login method");
               }
               return true;
            }
         });
      }

      if (version == null) {
         // Default binding version when the configuration names none.
         version = com.vmware.vim.binding.dataservice.version.internal.version2.class;
      }

      return com.vmware.vim.vmomi.client.Client.Factory.createClient(getVmomiUri(), version,
               httpClientConfig);
   }

   public String getBaseUri() {
      return _baseUri;
   }

   public String getSecureBaseUri() {
      // Not normalized: the secure context is appended as set, so a value without a leading slash
      // joins straight onto the base.
      return _baseUri + _secureContext;
   }

   public void setSecureContext(String secureContext) {
      this._secureContext = secureContext;
   }

   public void setVmomiContext(String vmomiContext) {
      _vmomiContext = vmomiContext;
   }

   public HttpClient getClient() {
      return _client;
   }

   public AuthenticationStrategy getAuthenticationStrategy() {
      return _authStrategy;
   }

   // Sets up the various managers for this impl
   private void setupManagers(URI uri, AuthenticationData data) {
      // TODO: Verify auth data
      _authManager = new QueryAuthenticationManagerImpl(this);
      _authManager.setAuthenticationData(data);

      _dispatcher = new QueryDispatcherImpl(this, UNMARSHALLER);

      _objSvcLocator = new ObjectServiceLocatorImpl(_dispatcher, uri);
   }

}
