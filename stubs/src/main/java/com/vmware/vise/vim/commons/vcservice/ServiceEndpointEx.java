// Stand-in for the UI platform data object com.vmware.vise.vim.commons.vcservice.ServiceEndpointEx (outside code).
package com.vmware.vise.vim.commons.vcservice;

import com.vmware.vim.binding.vim.ServiceDirectory;
import com.vmware.vise.vim.commons.ServiceEndpointType;

/** A service endpoint with its kind, the LDU it lives in, the vCenter it belongs to and its certificate. */
public class ServiceEndpointEx extends ServiceDirectory.ServiceEndpoint {
   private static final long serialVersionUID = 1L;
   private ServiceEndpointType serviceType;
   private String lduGuid;
   private String vcGuid;
   private String certificate;

   public static ServiceEndpointEx buildVcServiceEndpoint(String lduGuid, String vcGuid,
         String instanceName, String url, String certificate) {
      ServiceEndpointEx e = build(ServiceEndpointType.VC, lduGuid, vcGuid, url, certificate);
      e.setInstanceUuid(vcGuid);
      e.setInstanceName(instanceName);
      return e;
   }

   public static ServiceEndpointEx buildInventoryServiceEndpoint(String lduGuid, String vcGuid,
         String invSvcGuid, String url, String certificate) {
      ServiceEndpointEx e = build(ServiceEndpointType.IS, lduGuid, vcGuid, url, certificate);
      e.setInstanceUuid(invSvcGuid);
      return e;
   }

   private static ServiceEndpointEx build(ServiceEndpointType type, String lduGuid, String vcGuid,
         String url, String certificate) {
      ServiceEndpointEx e = new ServiceEndpointEx();
      e.serviceType = type;
      e.lduGuid = lduGuid;
      e.vcGuid = vcGuid;
      e.certificate = certificate;
      e.setKey(type.name());
      e.setUrl(url);
      return e;
   }

   public ServiceEndpointType getServiceType() {
      return serviceType;
   }

   public String getLduGuid() {
      return lduGuid;
   }

   public String getVcGuid() {
      return vcGuid;
   }

   public String getCertificate() {
      return certificate;
   }
}
