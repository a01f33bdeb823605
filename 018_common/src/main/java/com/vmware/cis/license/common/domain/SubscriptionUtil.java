package com.vmware.cis.license.common.domain;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.common.evdatix.EvdatixUtil;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseProductCapability;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

/**
 * Class containing utility subscription methods.
 */

public class SubscriptionUtil {

   /**
    * License property describing the subscription ID.
    */
   public static final String LICENSE_PROP_SUBSCRIPTION = "subscription";

   /**
    * Perform a check for a subscription type license on a given asset.
    * @param asset
    *          The asset that will be checked for subscription type license.
    *          If null, false is returned.
    * @return true if the given asset has a subscription type license, else return false.
    */
   public static boolean isSubscriptionLicenseAssignedToAsset(Asset asset) {
      if (asset == null) {
         return false;
      }
      // Only the asset itself is null-checked; a null info or license here throws
      // NullPointerException.
      License assetLicense = asset.getInfo().getLicense();
      boolean isSubscriptionLicense = isSubscriptionLicense(assetLicense);
      return isSubscriptionLicense;
   }

   /**
    * Perform a check for a subscription type license on a given license.
    * @param license
    *          The license that will be checked for subscription type license.
    *          License should be non-null.
    * @return true if the given license is a subscription type license, else return false.
    */
   public static boolean isSubscriptionLicense(License license) {
      // A null license throws NullPointerException, while a null license info is handled and
      // yields false.
      boolean isSubscriptionLicense = isSubscriptionLicense(license.getInfo());
      return isSubscriptionLicense;
   }

   /**
    * Perform a check for a subscription type LicenseInfo on a given licenseInfo.
    * @param licenseInfo
    *          The licenseInfo that will be checked for subscription type license.
    *          If null, false is returned.
    * @return true if the licenseInfo has a subscription type license, else return false.
    */
   public static boolean isSubscriptionLicense(LicenseInfo licenseInfo) {
      String subscription = getLicenseSubscription(licenseInfo);
      // A subscription value that Util.isNullOrEmpty rejects counts as no subscription.
      boolean isSubscriptionLicense = !Util.isNullOrEmpty(subscription);
      return isSubscriptionLicense;
   }

   /**
    * Extracts the subscription property from the given license's restriction info.
    *
    * @param licenseInfo The license information that contains the
    *           subscription property.
    * @return The value of the subscription property, or null if not present
    */
   private static String getLicenseSubscription(LicenseInfo licenseInfo) {
      if (licenseInfo == null) {
         return null;
      }

      LicenseProductRestriction[] restristions = licenseInfo.getRestrictions();
      if (Util.isNullOrEmpty(restristions)) {
         return null;
      }

      // Only the first restriction and its first capability are examined; subscription properties
      // on later entries are ignored.
      LicenseProductCapability[] capabilities = restristions[0].getCapability();
      if (Util.isNullOrEmpty(capabilities)) {
         return null;
      }

      // The subscription key is looked up only in these properties, and the value found is cast to
      // String, so a value of another type throws ClassCastException.
      KeyAnyValue[] properties = capabilities[0].getProperties();
      if (Util.isNullOrEmpty(properties)) {
         return null;
      }

      //extract subscription from the license's properties
      String subscription = (String)EvdatixUtil.findFirstValue(LICENSE_PROP_SUBSCRIPTION, properties);

      return subscription;
   }
}
