/*
 * Declares the calls that look up a user's subscription services and the plan details of one of
 * them. Each call takes a login and password and reports failures as a checked retrieval
 * exception.
 */
package com.vmware.cis.license.embedded.server.core.subscription.client;

import java.util.List;

/**
 * Interface used to communicate with the IT API.
 */
public interface SubscriptionServiceProvider {

   public List<SubscriptionService> getSubscriptionServices(String login,
                                                            String password)
      throws SubscriptionServiceRetrievalException;

   /**
    * Narrows the lookup to the given entitlement account number.
    */
   public List<SubscriptionService> getSubscriptionServices(String login,
                                                            String password,
                                                            String eaNumber)
      throws SubscriptionServiceRetrievalException;

   /**
    * Returns the details of the one service named by both the account number and the instance ID.
    */
   public SubscriptionServiceDetails getSubscriptionServiceDetails(String login,
                                                                   String password,
                                                                   String eaNumber,
                                                                   String subscriptionServiceId)
      throws SubscriptionServiceRetrievalException;

}
