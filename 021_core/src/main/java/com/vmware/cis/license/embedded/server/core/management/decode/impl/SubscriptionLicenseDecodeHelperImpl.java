/*
 * Adapts subscription license add specs and stored subscription entities to a
 * SubscriptionLicenseDecoder, which builds the LicenseInfo from a name, an expiration calendar and
 * restriction data. The add-spec path passes the spec's name, expiration and restrictions straight
 * through. The entity path takes the name from the entity and reads the expiration and encoded
 * restriction data from the entity's product details.
 */
package com.vmware.cis.license.embedded.server.core.management.decode.impl;

import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionDetailsEntity;
import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.SubscriptionLicenseEntity;
import com.vmware.cis.license.embedded.server.core.management.decode.SubscriptionLicenseDecodeHelper;
import com.vmware.cis.license.embedded.server.core.management.exception.DecodeSubscriptionException;
import com.vmware.cis.license.embedded.server.core.subscription.decode.SubscriptionLicenseDecoder;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.management.SubscriptionLicenseAddSpec;

import java.util.Calendar;

public class SubscriptionLicenseDecodeHelperImpl implements SubscriptionLicenseDecodeHelper {

   /**
    * Shared by both decode paths, and it is the only state this class holds.
    */
   private final SubscriptionLicenseDecoder _subscriptionLicenseDecoder;

   public SubscriptionLicenseDecodeHelperImpl(SubscriptionLicenseDecoder subscriptionLicenseDecoder) {
      _subscriptionLicenseDecoder = subscriptionLicenseDecoder;
   }

   @Override
   public LicenseInfo decodeSubscriptionLicenseAddSpec(SubscriptionLicenseAddSpec subscriptionLicenseAddSpec)
         throws DecodeSubscriptionException {

      LicenseInfo subscriptionLicenseInfo =
            _subscriptionLicenseDecoder.decodeSubscriptionLicense(subscriptionLicenseAddSpec.getName(),
                  subscriptionLicenseAddSpec.getExpiration(), subscriptionLicenseAddSpec.getRestrictions());
      return subscriptionLicenseInfo;
   }

   @Override
   public LicenseInfo decodeSubscriptionLicense(SubscriptionLicenseEntity subscriptionLicenseEntity)
         throws DecodeSubscriptionException {

      // The name comes from the entity itself, not from its product details.
      String name = subscriptionLicenseEntity.getName();
      SubscriptionDetailsEntity subscriptionDetails = subscriptionLicenseEntity.getProductDetails();
      // Product details are required because both the expiration and the restrictions come from
      // them, so without them the call fails before the decoder runs.
      if (subscriptionDetails == null) {
         throw new DecodeSubscriptionException("Subscription details cannot be decoded.");
      }
      Calendar expiration = subscriptionDetails.getExpiration();
      String encodedRestrictions = subscriptionLicenseEntity.getProductDetails().getEncodedProductRestrictionsData();

      LicenseInfo subscriptionLicenseInfo =
            _subscriptionLicenseDecoder.decodeSubscriptionLicense(name, expiration, encodedRestrictions);
      return subscriptionLicenseInfo;
   }

}
