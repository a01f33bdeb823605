package com.vmware.cis.license.vpx.server.core.oldmanagement.dao.licstorage.impl;

import com.vmware.cis.license.common.misc.CodecUtil;
import com.vmware.licensecheck.Encrypt;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The legacy licence key shown for an asset under subscription, which has no serial key of its own.
 */
public final class SubscriptionLicenseKeyUtil {
   /** The key of every subscribed asset: no product key is held for any family or version. */
   static final String SUBSCRIPTION_LICENSE_KEY = "SUBSC-00000-00000-00000-RIBED";

   private static final Log _log = LogFactory.getLog(SubscriptionLicenseKeyUtil.class);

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
      try {
         byte[] encryptedData = Encrypt.encryptV1(serialKey.getBytes(), "ENCRYPTION_KEY_PLACEHOLDER");
         return CodecUtil.encodeBase64(encryptedData);
      } catch (Encrypt.EncryptV1Exception e) {
         _log.error("Failed to encrypt eOem data", e);
         return null;
      }
   }
}
