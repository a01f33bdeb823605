/*
 * Picks the authenticator used to log in to a service endpoint, in a fixed order of preference.
 * First comes whatever the optional user-supplied factory returns, if it is not null. Next, for
 * endpoints of the VC service type, a VcVmomiAuthenticator is built from the endpoint URL and an
 * HTTP configuration holding its trust store and thumbprint settings. Otherwise an authenticator
 * whose login returns no session is used. The VMODL context and the HTTP configuration factory are
 * fixed at construction and shared by every VC authenticator this factory creates.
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

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates authenticator for a service endpoint. A custom authenticator from
 * the user-supplied factory takes precedence. Endpoints of type VC are
 * authenticated using VcVmomiAuthenticator. Other endpoints are contacted
 * without authentication.
 */
public final class DefaultVmomiAuthenticatorFactory
      implements
         VmomiAuthenticatorFactory {

   private static final Logger _logger = LoggerFactory
         .getLogger(DefaultVmomiAuthenticatorFactory.class);

   private final VmodlContext _evdatixContext;
   private final HttpConfigurationFactory _httpConfigFactory;
   /**
    * May be null, in which case only the VC and unauthenticated paths apply.
    */
   private final VmomiAuthenticatorFactory _userSuppliedFactory;

   public DefaultVmomiAuthenticatorFactory(
         VmodlContext evdatixContext,
         HttpConfigurationFactory httpConfigFactory,
         VmomiAuthenticatorFactory userSuppliedFactory) {
      // Only these two dependencies are required; a null user-supplied factory is accepted.
      Validate.notNull(evdatixContext);
      Validate.notNull(httpConfigFactory);
      _evdatixContext = evdatixContext;
      _httpConfigFactory = httpConfigFactory;
      _userSuppliedFactory = userSuppliedFactory;
   }

   @Override
   public VmomiAuthenticator getAuthenticator(ServiceEndpointInfo serviceInfo) {
      Validate.notNull(serviceInfo);
      VmomiAuthenticator customAuthenticator =
            createCustomAuthenticator(serviceInfo);
      // A null from the user factory means it declines this endpoint, so the built-in rules
      // decide. For example, a factory that returns null for a VC endpoint still yields a
      // VcVmomiAuthenticator.
      if (customAuthenticator != null) {
         _logger.debug(
               "Authenticator from custom-supplied factory will be used for"
                     + " endpoint: {}",
               serviceInfo);
         return customAuthenticator;
      }

      // Calling equals on the constant means a null service type falls through to the
      // unauthenticated path instead of throwing.
      if (ServiceEndpointDiscovery.PROVIDER_TYPE_VC.equals(serviceInfo
            .getServiceType())) {
         HttpConfiguration httpConfig =
               _httpConfigFactory
                     .createConfiguration(
                           serviceInfo.getUrl(),
                           serviceInfo.getTrustStore(),
                           serviceInfo.getThumbprint(),
                           serviceInfo.getThumbprintDigestAlgorithm());
         _logger.debug(
               "VcVmomiAuthenticator will be used for vpxd endpoint: {}",
               serviceInfo);
         return new VcVmomiAuthenticator(
               _evdatixContext, serviceInfo.getUrl(), httpConfig);
      }

      _logger.debug(
            "Provider will be used without authentication: " + "{}",
            serviceInfo);
      return new NullVmomiAuthenticator();
   }

   private VmomiAuthenticator createCustomAuthenticator(
         ServiceEndpointInfo serviceInfo) {
      if (_userSuppliedFactory != null) {
         return _userSuppliedFactory.getAuthenticator(serviceInfo);
      } else {
         return null;
      }
   }

   /**
    * Never throws exception. It is used when the service does not need
    * authentication; login returns no session.
    */
   private static final class NullVmomiAuthenticator
         implements
            VmomiAuthenticator {
      /**
       * Returns null for any token source, including null, so the caller never gets a session for
       * such an endpoint.
       */
      @Override
      public VmomiSession login(AuthenticationTokenSource authn) {
         return null;
      }
   }
}
