/*
 * Connects to a lookup service URI and, during construction, resolves the remote service
 * registration stub that every later query goes through. The constructor first creates the
 * underlying client, then asks the service instance for its service content, then builds a
 * registration stub from the reference in that content. If that resolution fails, the client is
 * shut down before the exception is rethrown, so a failed construction leaves no open client.
 * Queries build a filter from endpoint and service type and keep only the first match. destroy
 * releases the underlying client.
 */
package com.vmware.cis.license.server.common.lookup.impl;

import com.vmware.cis.license.server.common.lookup.LookupClient;
import com.vmware.vim.binding.lookup.ServiceContent;
import com.vmware.vim.binding.lookup.ServiceInstance;
import com.vmware.vim.binding.lookup.ServiceRegistration;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;

import java.net.URI;

/**
 * Lookup service client implementation
 */
public class LookupClientImpl implements LookupClient {

   /**
    * Fixed reference used to reach the service instance, which is the starting point for finding
    * the registration.
    */
   private static final ManagedObjectReference LS_SERVICE_INSTANCE_MO_REF = new ManagedObjectReference(
         "LookupServiceInstance", "ServiceInstance");

   private final Class<?> _versionClass;
   private final HttpClientConfiguration _httpClientConfig;
   private final URI _lsUri;

   private Client _vmomiClient;
   private ServiceRegistration _serviceRegistration;

   public LookupClientImpl(Class<?> versionClass, URI lsUri,
         HttpClientConfiguration httpClientConfig) {
      this._versionClass = versionClass;
      this._lsUri = lsUri;
      this._httpClientConfig = httpClientConfig;

      initVmomiClient();
      try {
         initServices();
      } catch (RuntimeException e) {
         // Shuts down the client that has already been created, so a failed lookup of the
         // registration does not leave its connection open.
         _vmomiClient.shutdown();
         throw e;
      }
   }

   @Override
   public ServiceRegistration getServiceRegistration() {
      return _serviceRegistration;
   }

   @Override
   public URI lookupEndpointURI(ServiceRegistration.EndpointType endpointType,
         ServiceRegistration.ServiceType serviceType) {

      ServiceRegistration.Filter filter = filterFor(endpointType, serviceType);

      // Queries the remote registration each time; results are not kept between calls.
      ServiceRegistration.Info[] listServices = _serviceRegistration.list(filter);
      ServiceRegistration.Info firstMatch = firstElement(listServices);
      if (firstMatch != null) {
         // Takes the first endpoint of the first matching service; any other matches and endpoints
         // are ignored.
         ServiceRegistration.Endpoint firstEndpoint = firstElement(firstMatch.getServiceEndpoints());
         if (firstEndpoint != null) {
            return firstEndpoint.getUrl();
         }
      }

      // Null means either that no service matched or that the first match had no endpoints.
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public ServiceRegistration.Info lookupServiceInfo(
         ServiceRegistration.EndpointType endpointType,
         ServiceRegistration.ServiceType serviceType, String nodeId) {
      ServiceRegistration.Filter filter = filterFor(endpointType, serviceType);
      // Narrows the same endpoint and service type filter to a single node.
      filter.setNodeId(nodeId);

      ServiceRegistration.Info[] listServices = _serviceRegistration.list(filter);
      ServiceRegistration.Info firstMatch = firstElement(listServices);
      return firstMatch;
   }

   @Override
   public void destroy() {
      // The null check covers the case where the client was never created.
      if (_vmomiClient != null) {
         _vmomiClient.shutdown();
      }
   }

   private void initVmomiClient() {
      _vmomiClient = Client.Factory.createClient(_lsUri, _versionClass, _httpClientConfig);
   }

   private void initServices() {
      ServiceInstance si = getManagedObjectInt(ServiceInstance.class, LS_SERVICE_INSTANCE_MO_REF);
      ServiceContent sc = si.retrieveServiceContent();
      _serviceRegistration = getManagedObjectInt(ServiceRegistration.class,
            sc.getServiceRegistration());
   }

   private <T extends ManagedObject> T getManagedObjectInt(Class<T> typeClass,
         ManagedObjectReference moRef) {
      return _vmomiClient.createStub(typeClass, moRef);
   }

   private static ServiceRegistration.Filter filterFor(ServiceRegistration.EndpointType endpointType,
         ServiceRegistration.ServiceType serviceType) {
      ServiceRegistration.Filter filter = new ServiceRegistration.Filter();
      filter.setEndpointType(endpointType);
      filter.setServiceType(serviceType);
      return filter;
   }

   /**
    * Returns null for a null or empty array, which lets callers handle "no results" with one null
    * check.
    */
   private static <T> T firstElement(T[] array) {
      return (array == null || array.length == 0) ? null : array[0];
   }
}
