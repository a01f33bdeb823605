/*
 * Defines queries that return registered service info by service type within the local site, by
 * service type on a node, by service id, or as a full list across sites. Because it extends the
 * invalidation callback, an implementation that keeps results can drop them when invalidate is
 * called.
 */
package com.vmware.cis.license.server.common.lookup;

import com.vmware.cis.license.common.misc.InvalidationCallback;
import com.vmware.cis.license.server.common.provider.ClientStubProviderException;
import com.vmware.vim.binding.lookup.ServiceRegistration;

/**
 * Interface for lookup service info providers
 */
public interface LookupServiceInfoProvider extends InvalidationCallback {

   ServiceRegistration.Info lookupServiceByTypeInLocalGroup(
         ServiceRegistration.ServiceType serviceType) throws ClientStubProviderException;
   
   ServiceRegistration.Info lookupServiceByTypeInNodeId(
         ServiceRegistration.ServiceType serviceType, String nodeId)
         throws ClientStubProviderException;
   
   /**
    * Returns every registration with no filter applied; it is not limited to one site or node.
    */
   ServiceRegistration.Info[] lookupAllServicesInAllSites() throws ClientStubProviderException;
   
   ServiceRegistration.Info lookupServiceById(String serviceId)
         throws ClientStubProviderException;
}
