/*
 * Chooses how to authenticate against a service endpoint. getAuthenticator first asks the optional
 * user-supplied factory, and a non-null authenticator from it wins. Otherwise a vCenter endpoint,
 * whose service type equals ServiceEndpointDiscovery.PROVIDER_TYPE_VC, gets a VcVmomiAuthenticator
 * built on an HTTP configuration derived from the endpoint's URL, trust store and thumbprint. Any
 * other endpoint gets an authenticator whose login returns no session. The VMODL context and HTTP
 * configuration factory are fixed at construction and must be non-null, while the user factory may
 * be null.
 */
package com.vmware.cis.data.internal.adapters.vmomi.impl;

import com.vmware.cis.data.internal.adapters.federation.ServiceEndpointDiscovery;
import com.vmware.cis.data.internal.adapters.lookup.ServiceEndpointInfo;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiAuthenticator;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiAuthenticatorFactory;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiSession;
import com.vmware.cis.data.internal.provider.AuthenticationTokenSource;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.core.types.VmodlContext;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default vmomi authenticator factory.
 */
public final class DefaultVmomiAuthenticatorFactory implements
      VmomiAuthenticatorFactory {

   private static final Logger _logger =
         LoggerFactory.getLogger(DefaultVmomiAuthenticatorFactory.class);

   private final VmodlContext _evdatixContext;
   private final HttpConfigurationFactory _httpConfigFactory;
   /**
    * Optional; when null, only the built-in vCenter-or-unauthenticated choice is made.
    */
   private final VmomiAuthenticatorFactory _userSuppliedFactory;

   public DefaultVmomiAuthenticatorFactory(VmodlContext evdatixContext,
         HttpConfigurationFactory httpConfigFactory,
         VmomiAuthenticatorFactory userSuppliedFactory) {
      Validate.notNull(evdatixContext);
      Validate.notNull(httpConfigFactory);

      this._evdatixContext = evdatixContext;
      this._httpConfigFactory = httpConfigFactory;
      // Not validated, because null is a legal value that turns off custom authenticators.
      this._userSuppliedFactory = userSuppliedFactory;
   }

   @Override
   public VmomiAuthenticator getAuthenticator(ServiceEndpointInfo serviceInfo) {
      Validate.notNull(serviceInfo);

      // If user defined authenticator factory is supplied then use
      // user-supplied authenticator.
      VmomiAuthenticator customAuthenticator =
            createCustomAuthenticator(serviceInfo);
      // A user factory that returns null for an endpoint falls through to the built-in choice, so
      // it can override the behaviour for some endpoints and leave the rest alone.
      if (customAuthenticator != null) {
         _logger.debug("Authenticator from custom-supplied factory will be used for endpoint: {}",
                       serviceInfo);
         return customAuthenticator;
      }

      // If service type is vCenter, authenticate to vCenter. Otherwise
      // authentication is skipped.
      if (ServiceEndpointDiscovery.PROVIDER_TYPE_VC.equals(serviceInfo
            .getServiceType())) {
         // Use the trust store and thumbprint of the endpoint.
         HttpConfiguration httpConfig =
               _httpConfigFactory.createConfiguration(serviceInfo.getUrl(),
                                                      serviceInfo
                                                            .getTrustStore(),
                                                      serviceInfo
                                                            .getThumbprint(),
                                                      serviceInfo
                                                            .getThumbprintDigestAlgorithm());

         _logger.debug("VcVmomiAuthenticator will be used for vpxd endpoint: {}",
                       serviceInfo);
         // The same endpoint URL is used both for the HTTP configuration and as the login target.
         return new VcVmomiAuthenticator(_evdatixContext, serviceInfo.getUrl(),
                                         httpConfig);
      }

      // Reached for every service type other than PROVIDER_TYPE_VC, including a null type, because
      // equals is called on the constant.
      _logger.debug("Provider will be used without authentication: {}",
                    serviceInfo);
      return new NullVmomiAuthenticator();
   }

   private VmomiAuthenticator createCustomAuthenticator(
         ServiceEndpointInfo serviceInfo) {
      if (_userSuppliedFactory != null) {
         return _userSuppliedFactory.getAuthenticator(serviceInfo);
      }
      return null;
   }

   /**
    * Callers of login on this authenticator receive a null session and must treat that as a
    * sessionless connection.
    */
   private static final class NullVmomiAuthenticator implements
         VmomiAuthenticator {

      @Override
      public VmomiSession login(AuthenticationTokenSource authn) {
         return null;
      }
   }

}
