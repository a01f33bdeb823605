/*
 * Maps the JSON reply that lists service instances. The top object holds serviceInstances, which
 * holds the array serviceInstanceItem, and each entry keeps only the account number and the
 * instance ID. Jackson fills the private fields through their JsonProperty names, so no setters
 * are needed.
 */
package com.vmware.cis.license.embedded.server.core.subscription.client.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SubscriptionServiceInstancesResponse {

   @JsonProperty("serviceInstances")
   private ServiceInstances _serviceInstances;

   public ServiceInstances getServiceInstances() {
      return _serviceInstances;
   }

   public static class ServiceInstances {

      @JsonProperty("serviceInstanceItem")
      private ServiceInstanceItem[] _serviceInstanceItems;

      public ServiceInstanceItem[] getServiceInstanceItems() {
         return _serviceInstanceItems;
      }

      /**
       * Fields of an item other than the two mapped ones are ignored rather than failing the read.
       */
      @JsonIgnoreProperties(ignoreUnknown = true)
      public static class ServiceInstanceItem {

         @JsonProperty("entitlementAccountNumber")
         private String _entitlementAccountNumber;
         @JsonProperty("serviceInstanceID")
         private String _serviceInstanceID;

         public String getEntitlementAccountNumber() {
            return _entitlementAccountNumber;
         }

         public String getServiceInstanceID() {
            return _serviceInstanceID;
         }

      }

   }

}
