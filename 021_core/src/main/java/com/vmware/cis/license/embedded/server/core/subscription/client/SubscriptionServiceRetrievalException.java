/*
 * Checked exception for subscription data that can't be fetched or has no usable entries; the
 * two-argument form keeps the cause.
 */
package com.vmware.cis.license.embedded.server.core.subscription.client;

public class SubscriptionServiceRetrievalException extends Exception {

   private static final long serialVersionUID = 1L;

   public SubscriptionServiceRetrievalException(String message) {
      super(message);
   }

   public SubscriptionServiceRetrievalException(String message, Throwable cause) {
      super(message, cause);
   }

}
