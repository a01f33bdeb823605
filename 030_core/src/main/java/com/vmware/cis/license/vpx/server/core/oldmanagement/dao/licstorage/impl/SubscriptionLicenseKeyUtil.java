package com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.impl;

import com.vmware.cis.license.embedded.server.core.dlf.DlfUtil;

/**
 * The legacy licence key shown for an asset under subscription, which has no serial key of its own.
 */
public final class SubscriptionLicenseKeyUtil {
   /** The key of every subscribed asset: no product key is held for any family or version. */
   static final String SUBSCRIPTION_LICENSE_KEY = "SUBSC-00000-00000-00000-RIBED";

   private SubscriptionLicenseKeyUtil() {
   }

   public static String getApplicableLicenseKeyForSubscribedAsset(String productFamilyName,
                                                                  String productVersion) {
      return SUBSCRIPTION_LICENSE_KEY;
   }

   /**
    * The key encrypted as the licence decoder encrypts embedded OEM keys (eoemData); null when the
    * encryption fails.
    */
   public static String encryptSerialKey(String serialKey) {
      return DlfUtil.encryptSerialKey(serialKey);
   }
}
