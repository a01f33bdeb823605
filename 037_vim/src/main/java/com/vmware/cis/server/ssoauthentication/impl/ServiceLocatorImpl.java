/*
 * Builds each SSO endpoint on every request from the address string set through its setter, so an
 * address changed later takes effect on the next call.
 */
package com.vmware.cis.server.ssoauthentication.impl;

import com.vmware.cis.server.ssoauthentication.ServiceLocator;
import com.vmware.cis.server.ssoauthentication.exception.ServiceNotFoundException;

import java.net.MalformedURLException;
import java.net.URI;

/**
 * The SSO endpoints at the addresses it is configured with.
 */
public class ServiceLocatorImpl implements ServiceLocator {
   private String _ssoAdminUri;
   private String _stsUri;

   public void setSsoAdminUri(String ssoAdminUri) {
      _ssoAdminUri = ssoAdminUri;
   }

   public void setStsUri(String stsUri) {
      _stsUri = stsUri;
   }

   @Override
   public Endpoint getSsoAdminEndpoint() throws ServiceNotFoundException {
      return endpoint("SSO admin", _ssoAdminUri);
   }

   @Override
   public Endpoint getStsEndpoint() throws ServiceNotFoundException {
      return endpoint("STS", _stsUri);
   }

   /**
    * Trims the address before parsing. A null or blank address ends as ServiceNotFoundException,
    * and so does one that URI.create or toURL rejects, with the cause kept. For example, a
    * relative address such as "sts" parses as a URI, but toURL throws IllegalArgumentException
    * because it is not absolute.
    */
   private static Endpoint endpoint(String name, String address) throws ServiceNotFoundException {
      if (address == null || address.trim().isEmpty()) {
         throw new ServiceNotFoundException("No " + name + " endpoint configured");
      }
      try {
         URI uri = URI.create(address.trim());
         return new Endpoint(uri, uri.toURL());
      } catch (IllegalArgumentException | MalformedURLException e) {
         throw new ServiceNotFoundException("Bad " + name + " endpoint " + address, e);
      }
   }
}
