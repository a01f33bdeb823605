package com.vmware.cis.data.legacysvc.exception;

import com.vmware.cis.data.legacysvc.interop.ServiceEndpointInfo;

/**
 * A service a user session needs could not be set up.
 */
public class ServiceInitializationException extends RuntimeException {

   private static final long serialVersionUID = 1L;

   private final transient ServiceEndpointInfo _endpointInfo;

   public ServiceInitializationException(String message, ServiceEndpointInfo endpointInfo) {
      this(message, endpointInfo, null);
   }

   public ServiceInitializationException(String message, ServiceEndpointInfo endpointInfo,
         Throwable cause) {
      super(message, cause);
      _endpointInfo = endpointInfo;
   }

   /**
    * @return the endpoint of the service, or {@code null} if it is not known
    */
   public ServiceEndpointInfo getEndpointInfo() {
      return _endpointInfo;
   }
}
