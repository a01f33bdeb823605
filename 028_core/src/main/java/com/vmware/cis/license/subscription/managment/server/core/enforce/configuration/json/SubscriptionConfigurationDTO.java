/*
 * Root of the parsed subscription JSON, which Serializer.fromString reads with Jackson and wraps
 * in a JsonSubscriptionConfiguration.
 */
package com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.json;

import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class SubscriptionConfigurationDTO {

   private SubscriptionDTO subscription;
   private ConfigurationDTO configuration;
   /**
    * Optional free-form values passed unchanged into the usage process configuration; if present,
    * validation rejects an empty map.
    */
   private Map<String, Object> additionalData;

   public Map<String, Object> getAdditionalData() {
      return additionalData;
   }

   public SubscriptionDTO getSubscription() {
      return subscription;
   }

   public ConfigurationDTO getConfiguration() {
      return configuration;
   }

   @Override
   public String toString() {
      return "GetSubscriptionAssignmentResponseDTO{" + "subscription=" + subscription + ", configuration="
            + configuration + ", additionalData=" + additionalData + '}';
   }
}
