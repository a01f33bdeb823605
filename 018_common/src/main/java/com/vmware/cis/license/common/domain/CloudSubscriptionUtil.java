package com.vmware.cis.license.common.domain;

import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

/**
 * Cloud subscription licenses. Such a license carries the marker property built by
 * buildCloudSubscriptionProperty among its license info properties, which is how it is told apart
 * from a serial key license. The marker survives copying the properties elsewhere (e.g. into the
 * additional properties of a stored license entity).
 */
public class CloudSubscriptionUtil {

   /**
    * Key of the cloud subscription marker property; also the prefix of the other subscription keys.
    */
   public static final String CLOUD_SUBSCRIPTION_PROPERTY_KEY = "cloudSubscription";

   private static final String EXPIRATION_KEY_SUFFIX = "expiration";
   private static final String PRODUCT_RESTRICTIONS_KEY_SUFFIX = "productRestrictions";

   /**
    * @return the marker property of a cloud subscription license: key "cloudSubscription",
    *         value true.
    */
   public static KeyAnyValue buildCloudSubscriptionProperty() {
      KeyAnyValue property = new KeyAnyValueImpl();
      property.setKey(CLOUD_SUBSCRIPTION_PROPERTY_KEY);
      property.setValue(Boolean.TRUE);
      return property;
   }

   /**
    * @return "cloudSubscription.expiration", the key of the stored subscription expiration.
    */
   public static String buildCloudSubscriptionExpirationPropertyKey() {
      return buildCloudSubscriptionPropertyKey(EXPIRATION_KEY_SUFFIX);
   }

   /**
    * @return "cloudSubscription.productRestrictions", the key of the stored encoded product
    *         restrictions of a subscription.
    */
   public static String buildCloudSubscriptionProductRestrictionsPropertyKey() {
      return buildCloudSubscriptionPropertyKey(PRODUCT_RESTRICTIONS_KEY_SUFFIX);
   }

   /**
    * @return true if the asset is licensed with a cloud subscription license. Null gives false.
    */
   public static boolean isSubscribedAsset(Asset asset) {
      return asset != null && asset.getInfo() != null
            && isSubscriptionLicense(asset.getInfo().getLicense());
   }

   /**
    * @return true if the license is a cloud subscription license. Null gives false.
    */
   public static boolean isSubscriptionLicense(License license) {
      return license != null && isSubscriptionLicense(license.getInfo());
   }

   /**
    * @return true if the license info carries the cloud subscription marker. Null gives false.
    */
   public static boolean isSubscriptionLicense(LicenseInfo licenseInfo) {
      return licenseInfo != null && isSubscriptionLicense(licenseInfo.getProperties());
   }

   /**
    * @return true if the license properties hold the cloud subscription marker. Null gives false.
    */
   public static boolean isSubscriptionLicense(KeyAnyValue[] properties) {
      if (properties == null) {
         return false;
      }
      for (KeyAnyValue property : properties) {
         if (property != null && CLOUD_SUBSCRIPTION_PROPERTY_KEY.equals(property.getKey())) {
            return true;
         }
      }
      return false;
   }

   private static String buildCloudSubscriptionPropertyKey(String suffix) {
      return CLOUD_SUBSCRIPTION_PROPERTY_KEY + "." + suffix;
   }
}
