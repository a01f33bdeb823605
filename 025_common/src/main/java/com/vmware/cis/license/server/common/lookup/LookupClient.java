/*
 * Defines the operations of a client for the lookup service: access to the remote service
 * registration, finding an endpoint URI or service info by endpoint and service type, and
 * releasing the connection through destroy.
 */
package com.vmware.cis.license.server.common.lookup;

import com.vmware.vim.binding.lookup.ServiceRegistration;

import java.net.URI;

public interface LookupClient {

   ServiceRegistration getServiceRegistration();

   URI lookupEndpointURI(ServiceRegistration.EndpointType endpointType,
         ServiceRegistration.ServiceType serviceType);

   ServiceRegistration.Info lookupServiceInfo(
         ServiceRegistration.EndpointType endpointType,
         ServiceRegistration.ServiceType serviceType, String nodeId);

   void destroy();
}
