/*
 * Answers service queries by borrowing a lookup client from a pool, running one registration
 * query, and returning the client. Each method borrows before its try block and returns the client
 * in its finally block, so a client is handed back even when the query fails, and a failed borrow
 * never leads to a return. Any exception raised during the query is wrapped in a
 * ClientStubProviderException. Type-based queries keep only the first result and give null when
 * nothing matches. Nothing is cached here, so invalidate does nothing; caching is layered on top
 * by wrapping this provider.
 */
package com.vmware.cis.license.server.common.lookup.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.server.common.lookup.LookupClient;
import com.vmware.cis.license.server.common.lookup.LookupServiceInfoProvider;
import com.vmware.cis.license.server.common.provider.ClientStubProvider;
import com.vmware.cis.license.server.common.provider.ClientStubProviderException;
import com.vmware.vim.binding.lookup.ServiceRegistration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * LookupServiceInfoProvider implementation that uses a
 * {@link ClientStubProvider} of lookup clients to retrieve information about
 * various registered services
 */
public class LookupServiceInfoProviderImpl implements LookupServiceInfoProvider {

   private static final Log _log = LogFactory.getLog(LookupServiceInfoProviderImpl.class);

   /**
    * Pool of lookup clients; the Void context means every borrow and return uses NO_CONTEXT.
    */
   private final ClientStubProvider<LookupClient, Void> _lookupClientProvider;

   public LookupServiceInfoProviderImpl(ClientStubProvider<LookupClient, Void> lookupClientProvider) {
      _lookupClientProvider = lookupClientProvider;
   }

   @Override
   public ServiceRegistration.Info lookupServiceByTypeInLocalGroup(ServiceRegistration.ServiceType serviceType)
         throws ClientStubProviderException {
      String serviceTypeAsString = getServiceTypeAsString(serviceType);
      _log.info("Searching for local service: " + serviceTypeAsString);
      ServiceRegistration.Info serviceInfo = null;
      // Borrowed outside the try block because the finally block must return only a client that
      // was actually obtained.
      LookupClient lookupClient = _lookupClientProvider.borrowStub(ClientStubProvider.NO_CONTEXT);
      try {
         ServiceRegistration.Filter searchFilter = new ServiceRegistration.Filter();
         searchFilter.setServiceType(serviceType);
         // Restricting the filter to the connected client's own site id is what makes this a
         // local-group search; reading that id is itself a remote call.
         searchFilter.setSiteId(lookupClient.getServiceRegistration().getSiteId());
         ServiceRegistration.Info[] results = lookupClient.getServiceRegistration().list(searchFilter);
         // When several services match, only the first one returned by the registration is used.
         serviceInfo = !Util.isNullOrEmpty(results) ? results[0] : null;
      } catch (Exception e) {
         // Wrapping keeps the checked exception type the same for callers whether the remote call
         // fails or the stub is broken.
         throw new ClientStubProviderException(e);
      } finally {
         // Returning the client in finally keeps the pool from losing clients when a query throws.
         _lookupClientProvider.returnStub(ClientStubProvider.NO_CONTEXT, lookupClient);
      }
      _log.info(serviceTypeAsString + " found!");
      return serviceInfo;
   }
   
   @Override
   public ServiceRegistration.Info lookupServiceByTypeInNodeId(ServiceRegistration.ServiceType serviceType,
         String nodeId) throws ClientStubProviderException {
      String serviceTypeAsString = getServiceTypeAsString(serviceType);
      if (_log.isInfoEnabled()) {
         _log.info(String.format("Searching for service of type: %s in node id: %s",
               serviceTypeAsString, nodeId));
      }
      ServiceRegistration.Info serviceInfo = null;
      LookupClient lookupClient = _lookupClientProvider.borrowStub(ClientStubProvider.NO_CONTEXT);
      try {
         ServiceRegistration.Filter searchFilter = new ServiceRegistration.Filter();
         searchFilter.setServiceType(serviceType);
         // The filter has no site id, so the node id alone determines where the service is
         // searched.
         searchFilter.setNodeId(nodeId);
         ServiceRegistration.Info[] results = lookupClient.getServiceRegistration().list(searchFilter);
         serviceInfo = !Util.isNullOrEmpty(results) ? results[0] : null;
      } catch (Exception e) {
         throw new ClientStubProviderException(e);
      } finally {
         _lookupClientProvider.returnStub(ClientStubProvider.NO_CONTEXT, lookupClient);
      }
      if (serviceInfo != null && _log.isInfoEnabled()) {
         _log.info(String.format("Serice of type: %s in node id %s found!", serviceTypeAsString,
                nodeId));
      }
      return serviceInfo;
   }

   @Override
   public ServiceRegistration.Info[] lookupAllServicesInAllSites() throws ClientStubProviderException {
      if (_log.isInfoEnabled()) {
         _log.info("Searching for all services in all sites");
      }
      ServiceRegistration.Info[] serviceInfos = null;
      LookupClient lookupClient = _lookupClientProvider.borrowStub(ClientStubProvider.NO_CONTEXT);
      try {
         // An empty filter places no constraint, so the listing covers every registered service in
         // every site.
         ServiceRegistration.Filter searchFilter = new ServiceRegistration.Filter();
         serviceInfos = lookupClient.getServiceRegistration().list(searchFilter);
      } catch (Exception e) {
         throw new ClientStubProviderException(e);
      } finally {
         _lookupClientProvider.returnStub(ClientStubProvider.NO_CONTEXT, lookupClient);
      }
      // The count is logged only when results exist; a null or empty array is returned to the
      // caller unchanged.
      if (!Util.isNullOrEmpty(serviceInfos) && _log.isInfoEnabled()) {
         _log.info(String.format("%s services found", serviceInfos.length));
      }
      return serviceInfos;
   }
   
   @Override
   public ServiceRegistration.Info lookupServiceById(String serviceId) throws ClientStubProviderException {
      _log.info("Searching for service with id: " + serviceId);
      LookupClient lookupClient = _lookupClientProvider.borrowStub(ClientStubProvider.NO_CONTEXT);
      ServiceRegistration.Info serviceInfo = null;
      try {
         // Fetches by id directly instead of filtering a list.
         serviceInfo = lookupClient.getServiceRegistration().get(serviceId);
      } catch (Exception e) {
         throw new ClientStubProviderException(e);
      } finally {
         _lookupClientProvider.returnStub(ClientStubProvider.NO_CONTEXT, lookupClient);
      }
      _log.info("Found service with id: " + serviceId + "!");
      return serviceInfo;
   }

   @Override
   public void invalidate() {
      // No caching done by this bean that would need to be invalidated
   }

   /**
    * Gives a "product:type" string used in log messages; serviceType must not be null.
    */
   private String getServiceTypeAsString(ServiceRegistration.ServiceType serviceType) {
      return serviceType.getProduct() + ":" + serviceType.getType();
   }
}
