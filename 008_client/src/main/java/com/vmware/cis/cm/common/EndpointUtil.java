package com.vmware.cis.cm.common;

import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceEndPointData;
import com.vmware.vim.binding.cis.cm.ServiceInfo;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Points endpoints at their local URL (endpoint data LOCAL_URL) when the caller runs on the host of
 * the service, so that the service is reached locally.
 */
public class EndpointUtil {

   public static void applyLocalUrl(ServiceInfo[] services, String clientHostId) {
      if (services != null) {
         for (ServiceInfo service : services) {
            applyLocalUrl(service, clientHostId);
         }
      }
   }

   public static void applyLocalUrl(ServiceInfo service, String clientHostId) {
      if (service != null && service.getServiceEndPoints() != null) {
         for (ServiceEndPoint ep : service.getServiceEndPoints()) {
            applyLocalUrl(ep, clientHostId, service.getHostId());
         }
      }
   }

   /**
    * Sets the endpoint URL to its local URL if the client host is the service host; otherwise, or
    * without a local URL, the endpoint stays as it is.
    */
   public static void applyLocalUrl(ServiceEndPoint ep, String clientHostId, String serviceHostId) {
      if (ep == null || clientHostId == null || !clientHostId.equals(serviceHostId)
            || ep.getEndPointData() == null) {
         return;
      }
      for (ServiceEndPointData data : ep.getEndPointData()) {
         if (CommonEndPointDataKey.LOCAL_URL.endPointDataKey().equals(data.getKey())
               && data.getValue() != null) {
            try {
               ep.setUrl(new URI(data.getValue()));
            } catch (URISyntaxException e) {
               throw new IllegalArgumentException("Invalid local URL: " + data.getValue(), e);
            }
            return;
         }
      }
   }
}
