package com.vmware.cis.data.service.impl;

import com.vmware.cis.data.config.ServiceConfiguration;
import com.vmware.cis.data.internal.adapters.vmomi.impl.HttpConfigurationFactory;
import com.vmware.cis.data.internal.adapters.vmomi.impl.SharedHttpConfigurationFactory;
import com.vmware.cis.data.service.LookupServiceClientFactory;
import com.vmware.cis.data.service.StsClientFactory;
import com.vmware.cis.data.service.exception.PeerServiceException;
import com.vmware.cis.data.service.sso.SsoDiscovery;
import com.vmware.vapi.dsig.json.StsTrustChain;
import com.vmware.vim.binding.lookup.ServiceInstance;
import com.vmware.vim.binding.lookup.ServiceRegistration;
import com.vmware.vim.binding.lookup.version.internal.version4_0;
import com.vmware.vim.binding.sso.AboutInfo;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.RuntimeFault;
import com.vmware.vim.sso.admin.client.common.SiteAffinityServerEndpointProvider;
import com.vmware.vim.sso.client.DefaultSecurityTokenServiceFactory;
import com.vmware.vim.sso.client.SecurityTokenService;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.exception.RemoteException;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.core.types.VmodlContext;

import java.io.Closeable;
import java.net.URI;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Internal implementation of the SSO interfaces.
 */
public final class SsoFacadeImpl
    implements
        StsClientFactory,
        LookupServiceClientFactory,
        StsTrustChain,
        Closeable {

   /**
    * Package names of the lookup service and SSO admin bindings; the VmodlContext is built from
    * both so one client can map both sets of types.
    */
   private static final String LOOKUP_SERVICE_CTX                   = ServiceRegistration.class.getPackage()
                                                                            .getName();
   private static final String SSO_ADMIN_CTX                        = AboutInfo.class.getPackage()
                                                                            .getName();

   private final ServiceConfiguration     _serviceConfig;
   /**
    * Created by a field initializer, so it exists before either constructor body runs; the lookup
    * client and SsoDiscovery share it.
    */
   private final VmodlContext             _evdatixContext          = createEvdatixContextForSso();
   private final HttpConfigurationFactory _vlsiHttpConfigFactory;

   /**
    * These are volatile because getters read them outside the lock during double-checked
    * initialization. _lookupService is the flag for that check.
    */
   private volatile Client                _lsClient             = null;
   private volatile ServiceRegistration   _lookupService        = null;
   private volatile X509Certificate[]     _stsTrustedSet        = null;
   private volatile SecurityTokenService  _stsClient            = null;

   /**
    * Creates a new instance with the specified configuration and default
    * {@link HttpConfigurationFactory}. Use
    * {@link #SsoFacadeImpl(ServiceConfiguration, HttpConfigurationFactory)} if
    * you need to customize the {@link HttpConfigurationFactory}.
    *
    * @param serviceConfig
    *           the service configuration
    * @Deprecated use
    *             {@link #SsoFacadeImpl(ServiceConfiguration, HttpConfigurationFactory)}
    *             instead
    */
   @Deprecated
   public SsoFacadeImpl(ServiceConfiguration serviceConfig) {
      // Each instance built here gets its own SharedHttpConfigurationFactory.
      this(serviceConfig, new SharedHttpConfigurationFactory());
   }

   /**
    * Creates a new instance with the specified configuration and
    * {@link HttpConfigurationFactory}.
    *
    * @param serviceConfig
    *           the service configuration
    * @param vlsiHttpConfigFactory
    *           the {@link HttpConfigurationFactory} to use for configuring the
    *           VLSI http client
    */
   public SsoFacadeImpl(
      ServiceConfiguration serviceConfig,
      HttpConfigurationFactory vlsiHttpConfigFactory) {
      this._serviceConfig = serviceConfig;
      this._vlsiHttpConfigFactory = vlsiHttpConfigFactory;
   }

   @Override
   public ServiceRegistration getLookupService() {
      // Initialization is lazy, and the first call contacts the lookup service. If it throws,
      // _lookupService stays null and the next call tries again.
      initializeFacadeOnce();

      return _lookupService;
   }

   @Override
   public SecurityTokenService getStsClient() {
      initializeFacadeOnce();

      return _stsClient;
   }

   @Override
   public PrivateKey getConfirmationKey() {
      // Use STS session confirmation in addition to HoK.
      return _serviceConfig.getSolutionKey();
   }

   @Override
   public void close() {
      // This takes the same lock as initialization so shutdown cannot interleave with creation of
      // _lsClient. If the facade was never initialized, nothing is shut down.
      synchronized (this) {
         if (_lsClient != null) {
            _lsClient.shutdown();
         }
      }
   }

   public X509Certificate[] getStsTrustChain() {
      initializeFacadeOnce();

      return _stsTrustedSet;
   }

   private void initializeFacadeOnce() {
      // Double-checked locking depends on _lookupService being volatile and being assigned last in
      // initializeFacade.
      if (_lookupService == null) {
         synchronized (this) {
            // even though we felt "safe" in entering the
            // synchronized block, somebody else could have
            // initialized the variable while we waited
            if (_lookupService == null) {
               initializeFacade();
            }
         }
      }
   }

   private void initializeFacade() {
      URI lsUrl = _serviceConfig.getLookupServiceLocation();
      KeyStore trustStore = _serviceConfig.getTrustStore();

      initializeLsClientOnce(lsUrl, trustStore);

      // Runs under the lock, after initializeLsClientOnce has set _lsClient.
      ServiceRegistration lookupService = createServiceRegistrationStub(_lsClient);
      SsoDiscovery ssoDiscovery = new SsoDiscovery(_evdatixContext, _vlsiHttpConfigFactory);

      SsoDiscovery.SsoEndpoints ssoEndpoints = ssoDiscovery.findSsoEndpoints(lookupService);

      SecurityTokenServiceConfig.HolderOfKeyConfig hokConfig =
         new SecurityTokenServiceConfig.HolderOfKeyConfig(
            _serviceConfig.getSolutionKey(), _serviceConfig.getSolutionCertificate(),
            // no session confirmation HoK for now
            null);

      SecurityTokenServiceConfig stsConfig =
         ssoDiscovery.createStsClientConfig(ssoEndpoints, trustStore, hokConfig);

      SecurityTokenService stsClient =
         DefaultSecurityTokenServiceFactory.getSecurityTokenService(stsConfig);

      // it's important to assign the _stsTrustedSet field before the _stsClient,
      // otherwise other threads will see not null _stsClient and will use the not
      // yet set _stsTrustedSet causing exceptions down the line
      _stsTrustedSet = stsConfig.getTrustedRootCertificates();
      _stsClient = stsClient;

      // we assign _lookupService as the last one on purpose (it's used in
      // initializeFacadeOnce as the test that everything is already initialized,
      // so we want to make sure that nothing else will be used before this)
      _lookupService = lookupService;
   }

   /**
    * This is called only under the lock. A client created by an earlier failed attempt is kept and
    * reused on retry.
    */
   private void initializeLsClientOnce(URI lsUrl, KeyStore trustStore) {
      if (_lsClient == null) {
         _lsClient = createLsClient(lsUrl, trustStore);
      }
   }

   private ServiceRegistration createServiceRegistrationStub(Client lsClient) {
      // "ServiceInstance" is the fixed object id used to reach the service content.
      ServiceInstance svcInst =
         (ServiceInstance)lsClient.createStub(ServiceInstance.class, "ServiceInstance");
      ManagedObjectReference svcRegMoRef;
      try {
         // A second remote call returns the ServiceRegistration reference. Faults from either step
         // are rethrown as PeerServiceException, keeping the cause.
         svcRegMoRef = svcInst.retrieveServiceContent().getServiceRegistration();
      } catch (RuntimeFault | RemoteException e) {
         throw new PeerServiceException(
            "Error retrieving the ServiceRegistration managed object id: " + e.getMessage(), e);
      }

      return lsClient.createStub(ServiceRegistration.class, svcRegMoRef);
   }

   private Client createLsClient(URI lsUrl, KeyStore trustStore) {
      HttpConfiguration httpCfg = _vlsiHttpConfigFactory.createConfiguration(lsUrl, trustStore);
      HttpClientConfiguration httpClientCfg = HttpClientConfiguration.Factory.newInstance();
      httpClientCfg.setHttpConfiguration(httpCfg);
      // The real lookup endpoint is chosen by this provider, seeded with lsUrl.
      httpClientCfg.setServerEndpointProvider(new SiteAffinityServerEndpointProvider(lsUrl));

      // The endpoint comes from the server endpoint provider, not from this URI.
      URI dynamicLsUri = null;
      Client client =
         Client.Factory.createClient(
            dynamicLsUri, version4_0.class, _evdatixContext, httpClientCfg);

      return client;
   }

   /**
    * This is static because it is called from a field initializer.
    */
   private static VmodlContext createEvdatixContextForSso() {
      return VmodlContext.createContext(new String[] {LOOKUP_SERVICE_CTX, SSO_ADMIN_CTX});
   }
}
