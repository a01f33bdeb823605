/*
 * License entity that adds subscription details to the base id, name and property pairs; the
 * details are set only in the constructor and read back through getProductDetails.
 */
package com.vmware.cis.license.embedded.server.core.management.dao.licstorage;

import com.vmware.cis.license.common.misc.Pair;

import java.util.List;

public class SubscriptionLicenseEntity extends LicenseEntity {

   private SubscriptionDetailsEntity _subscriptionDetails;

   public SubscriptionLicenseEntity(String licenseEntityId,
         String licenseName, List<Pair<String, String>> properties,
         SubscriptionDetailsEntity subscriptionDetails) {
      super(licenseEntityId, licenseName, properties);
      _subscriptionDetails = subscriptionDetails;
   }

   public SubscriptionDetailsEntity getProductDetails() {
      return _subscriptionDetails;
   }

}
