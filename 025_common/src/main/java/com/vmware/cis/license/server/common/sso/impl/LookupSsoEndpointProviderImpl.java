/*
 * Resolves the URIs of the SSO admin and STS endpoints by asking the lookup service provider for
 * the SSO service registration in the local group, then picking an endpoint by type. Each public
 * getter does a fresh lookup with no caching. Any exception raised while looking up or matching is
 * wrapped in SsoException, while a registration without a matching endpoint yields null rather
 * than an error.
 */
package com.vmware.cis.license.server.common.sso.impl;

import com.vmware.cis.license.server.common.lookup.LookupServiceInfoProvider;
import com.vmware.cis.license.server.common.provider.ClientStubProviderException;
import com.vmware.cis.license.server.common.sso.SsoEndpointProvider;
import com.vmware.cis.license.server.common.sso.SsoException;
import com.vmware.vim.binding.lookup.ServiceRegistration.Endpoint;
import com.vmware.vim.binding.lookup.ServiceRegistration.EndpointType;
import com.vmware.vim.binding.lookup.ServiceRegistration.Info;
import com.vmware.vim.lookup.client.constants.EndpointTypes;
import com.vmware.vim.lookup.client.constants.ServiceTypes;

import java.net.URI;

public class LookupSsoEndpointProviderImpl implements SsoEndpointProvider {
   private final LookupServiceInfoProvider _lookupServiceInfoProvider;

   public LookupSsoEndpointProviderImpl(LookupServiceInfoProvider lookupServiceInfoProvider) {
      _lookupServiceInfoProvider = lookupServiceInfoProvider;
   }

   @Override
   public URI getAdminEndpoint() throws SsoException {
      return getSsoEndpoint(EndpointTypes.SSO_ADMIN);
   }

   @Override
   public URI getStsEndpoint() throws SsoException {
      return getSsoEndpoint(EndpointTypes.SSO_STS);
   }

   /**
    * If the provider returns null info, the later getServiceEndpoints call throws
    * NullPointerException, which this catch also turns into SsoException with the original as
    * cause.
    */
   private URI getSsoEndpoint(EndpointType endpointType) throws SsoException {
      try {
         Info ssoServiceInfo = getSsoServiceInfo();
         return getSsoEndpoint(ssoServiceInfo, endpointType);
      } catch (Exception e) {
         throw new SsoException(e);
      }
   }

   private Info getSsoServiceInfo() throws ClientStubProviderException {
      return _lookupServiceInfoProvider.lookupServiceByTypeInLocalGroup(ServiceTypes.SSO);
   }

   private static URI getSsoEndpoint(Info ssoServiceInfo, EndpointType endpointType) {
      Endpoint endpoint = getServiceEndpoint(ssoServiceInfo, endpointType);

      if (endpoint == null) {
         return null;
      }

      return endpoint.getUrl();
   }

   /**
    * Returns null when the registration has no endpoint array or none matches.
    */
   private static Endpoint getServiceEndpoint(Info serviceInfo, EndpointType endpointType) {
      Endpoint[] endpoints = serviceInfo.getServiceEndpoints();

      if (endpoints == null) {
         return null;
      }

      Endpoint resultEndpoint = null;

      for (Endpoint endpoint : endpoints) {
         // Matching compares only the type strings, not the EndpointType objects, and stops at the
         // first hit, so array order decides between duplicates.
         if (endpoint.getEndpointType().getType().equals(endpointType.getType())) {
            resultEndpoint = endpoint;
            break;
         }
      }

      return resultEndpoint;
   }
}
