package com.vmware.cis.data.legacysvc.interop;

import com.vmware.vise.vim.commons.ServiceEndpointType;

import java.net.URI;

/**
 * Where a service of a node is reached: its type, id, instance name, URL and certificate.
 */
public final class ServiceEndpointInfo {

   private final ServiceEndpointType _serviceType;
   private final String _serviceGuid;
   private final String _instanceName;
   private final URI _serviceUrl;
   private final String _certificate;

   /**
    * @param certificate
    *           the service's certificate (PEM), or {@code null} if it is not known
    */
   public ServiceEndpointInfo(ServiceEndpointType serviceType, String serviceGuid,
         String instanceName, URI serviceUrl, String certificate) {
      _serviceType = serviceType;
      _serviceGuid = serviceGuid;
      _instanceName = instanceName;
      _serviceUrl = serviceUrl;
      _certificate = certificate;
   }

   public ServiceEndpointType getServiceType() {
      return _serviceType;
   }

   public String getServiceGuid() {
      return _serviceGuid;
   }

   public String getInstanceName() {
      return _instanceName;
   }

   public URI getServiceUrl() {
      return _serviceUrl;
   }

   public String getCertificate() {
      return _certificate;
   }
}
