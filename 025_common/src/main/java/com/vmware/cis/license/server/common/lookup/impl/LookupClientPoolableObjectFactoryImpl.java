/*
 * Pool factory that creates, validates and destroys lookup clients. makeObject picks the lookup
 * service URI from one of two sources depending on a feature switch and then hands it to the
 * lookup client factory. A bad URI is logged and rethrown as a provider exception, so the pool
 * sees a single exception type. validateObject checks that a pooled client still works by making a
 * cheap remote call, and destroyObject releases the client's connection.
 */
package com.vmware.cis.license.server.common.lookup.impl;

import com.vmware.cis.license.common.misc.FssUtil;
import com.vmware.cis.license.server.common.afd.AfdClientFactory;
import com.vmware.cis.license.server.common.lookup.LookupClient;
import com.vmware.cis.license.server.common.lookup.LookupClientFactory;
import com.vmware.cis.license.server.common.provider.ClientStubProviderException;
import com.vmware.cis.license.server.common.provider.ClientStubProviderObjectFactory;
import com.vmware.cis.license.server.common.provider.EndpointsProvider;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Object factory for Lookup service clients
 */
public class LookupClientPoolableObjectFactoryImpl implements ClientStubProviderObjectFactory<LookupClient, Void> {

   private static final Log _log = LogFactory.getLog(LookupClientPoolableObjectFactoryImpl.class);

   private final LookupClientFactory _lookupClientFactory;
   private final AfdClientFactory _afdClientFactory;
   private final EndpointsProvider _endpointsProvider;

   public LookupClientPoolableObjectFactoryImpl(LookupClientFactory lookupClientFactory,
                                                AfdClientFactory afdClientFactory,
                                                EndpointsProvider endpointsProvider) {
      _lookupClientFactory = lookupClientFactory;
      _afdClientFactory = afdClientFactory;
      _endpointsProvider = endpointsProvider;
   }

   @Override
   public LookupClient makeObject(Void context) throws ClientStubProviderException {
      URI lsUri;
      try {
         lsUri = getLookupServiceUri();
      } catch (URISyntaxException | IllegalArgumentException e) {
         _log.error("There was an error while retrieving lookup service URI: " + e);
         throw new ClientStubProviderException(e);
      }
      if (_log.isInfoEnabled()) {
         _log.info("Lookup Service URI: " + lsUri);
      }
      return _lookupClientFactory.createLookupClient(lsUri);
   }

   private URI getLookupServiceUri() throws URISyntaxException {
      // When the envoy sidecar feature switch is on, the URI comes from the endpoints provider;
      // otherwise it is parsed from the location string that a newly created AFD client reports.
      return FssUtil.getEnvoySidecarFssState()
                  ? _endpointsProvider.getEndpoint(EndpointsProvider.EndpointType.LookupService)
                  : URI.create(_afdClientFactory.createAfdClient().getLSLocation());
   }

   @Override
   public void destroyObject(LookupClient clientStub) {
      clientStub.destroy();
   }

   @Override
   public boolean validateObject(LookupClient clientStub) {
      boolean result = false;

      try {
         // Reading the site id requires a remote round trip, so a successful call shows the
         // connection still works.
         clientStub.getServiceRegistration().getSiteId();
         result = true;
      } catch (Exception e) {
         if (_log.isWarnEnabled()) {
            _log.warn("Unable to ping lookup client: " + e.getMessage());
         }
      }

      if (_log.isInfoEnabled()) {
         _log.info("Existing Lookup Service connection valid: " + result);
      }

      return result;
   }
}
