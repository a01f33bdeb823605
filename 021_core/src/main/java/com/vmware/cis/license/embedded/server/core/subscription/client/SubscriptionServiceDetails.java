/*
 * Carries the details of one subscription service plan back to callers of the provider: the
 * service instance record, the product configurations and the host restrictions. All three are
 * typed by the nested classes of the plans response.
 */
package com.vmware.cis.license.embedded.server.core.subscription.client;

import com.vmware.cis.license.embedded.server.core.subscription.client.impl.SubscriptionServicePlansResponse.Plan.ProductConfig;
import com.vmware.cis.license.embedded.server.core.subscription.client.impl.SubscriptionServicePlansResponse.Plan.ProductsRestrictions;
import com.vmware.cis.license.embedded.server.core.subscription.client.impl.SubscriptionServicePlansResponse.Plan.ServiceInstanceItem;

public class SubscriptionServiceDetails {

   public ServiceInstanceItem serviceInstanceItem;
   public ProductConfig[] productConfigs;
   public ProductsRestrictions productsRestrictions;

   /**
    * Stores the given references as they are, so any argument may be null when the plan omits that
    * part.
    */
   public SubscriptionServiceDetails(ServiceInstanceItem serviceInstanceItem,
                                     ProductConfig[] productConfigs,
                                     ProductsRestrictions productsRestrictions) {
      this.serviceInstanceItem = serviceInstanceItem;
      this.productConfigs = productConfigs;
      this.productsRestrictions = productsRestrictions;
   }

}
