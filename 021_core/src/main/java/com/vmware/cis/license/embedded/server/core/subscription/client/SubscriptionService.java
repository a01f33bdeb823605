/*
 * Pairs an entitlement account number with a service instance ID as public, mutable fields for one
 * subscription service.
 */
package com.vmware.cis.license.embedded.server.core.subscription.client;

public class SubscriptionService {

   public String eaNumber;
   public String subscriptionServiceId;

   public SubscriptionService(String eaNumber, String subscriptionServiceId) {
      this.eaNumber = eaNumber;
      this.subscriptionServiceId = subscriptionServiceId;
   }

}
