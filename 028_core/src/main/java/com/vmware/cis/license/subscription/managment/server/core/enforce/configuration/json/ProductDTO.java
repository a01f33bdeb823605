/*
 * One entitled product as read from JSON. Its name, edition key and features are copied into a
 * ProductDetailsData, together with the subscription type name and the configured cost units.
 */
package com.vmware.cis.license.subscription.managment.server.core.enforce.configuration.json;

import java.util.Collection;

public class ProductDTO {

   private String name;
   private String editionKey;
   private Collection<String> features;

   public String getName() {
      return name;
   }

   public String getEditionKey() {
      return editionKey;
   }

   public Collection<String> getFeatures() {
      return features;
   }

   @Override
   public String toString() {
      return "ProductDTO{" +
              "name='" + name + '\'' +
              ", editionKey='" + editionKey + '\'' +
              ", features=" + features +
              '}';
   }
}
