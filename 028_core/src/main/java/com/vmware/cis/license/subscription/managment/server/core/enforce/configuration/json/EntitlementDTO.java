/*
 * Lists the products a subscription entitles; validation requires at least one product.
 */
package com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.json;

import java.util.Collection;

@SuppressWarnings("WeakerAccess")
public class EntitlementDTO {

   private Collection<ProductDTO> products;

   public Collection<ProductDTO> getProducts() {
      return products;
   }

   @Override
   public String toString() {
      return "EntitlementDTO{" + "products=" + products + '}';
   }
}
