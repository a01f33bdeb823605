/*
 * Describes a parsed subscription configuration made up of subscription details, product details,
 * usage and compliance watcher process settings, and a validate check that fails with
 * InvalidConfigurationException. Serializer turns a raw string into one of these, or fails with
 * IOException.
 */
package com.vmware.cis.license.subscription.managment.server.core.enforce.configuration;

import com.vmware.cis.license.embedded.server.core.subscription.client.impl.ProductDetailsData;

import java.io.IOException;

public interface SubscriptionConfiguration {

   /**
    * The persistent repository returns this when storage holds nothing. Every getter gives null
    * and validate accepts it, so callers reading its parts must handle null.
    */
   SubscriptionConfiguration EMPTY =
      new SubscriptionConfiguration()
      {
         @Override
         public SubscriptionDetails getSubscriptionDetails() {
            return null;
         }

         @Override
         public ProductDetailsData[] getProductsDetails() {
            return null;
         }

         @Override
         public UsageProcessConfiguration getUsageProcessConfiguration() {
            return null;
         }

         @Override
         public ComplianceWatcherProcessConfiguration getComplianceWatcherProcessConfiguration() {
            return null;
         }

         @Override
         public void validate() {
         }
      };

   SubscriptionDetails getSubscriptionDetails();

   ProductDetailsData[] getProductsDetails();

   UsageProcessConfiguration getUsageProcessConfiguration();

   ComplianceWatcherProcessConfiguration getComplianceWatcherProcessConfiguration();

   void validate()
      throws InvalidConfigurationException;

   interface Serializer {

      SubscriptionConfiguration fromString(String configurationString)
         throws IOException;

   }

   class InvalidConfigurationException
      extends Exception
   {
      public InvalidConfigurationException(String message) {
         super(message);
      }
   }
}
