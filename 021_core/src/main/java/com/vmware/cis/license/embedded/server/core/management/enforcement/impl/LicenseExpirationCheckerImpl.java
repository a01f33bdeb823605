/*
 * Finds assets whose assigned license has expired and is not being carried by a subscription. The
 * static filter walks the assets, and checkLicenseExpirations turns a non-empty result into a
 * LicenseExpirationCheckerException that carries the offending assets. Assets without an assigned
 * license are never reported.
 */
package com.vmware.cis.license.embedded.server.core.management.enforcement.impl;

import com.vmware.cis.license.common.domain.SubscriptionUtil;
import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.management.enforcement.LicenseExpirationChecker;
import com.vmware.cis.license.embedded.server.core.management.enforcement.LicenseExpirationCheckerException;
import com.vmware.cis.license.embedded.server.core.management.helpers.MiscLicenseUtil;
import com.vmware.vim.binding.cis.license.Asset;
import com.vmware.vim.binding.cis.license.LicenseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LicenseExpirationCheckerImpl implements LicenseExpirationChecker {
   private static final Log _log = LogFactory.getLog(LicenseExpirationCheckerImpl.class);

   @Override
   public void checkLicenseExpirations(Asset[] assets)
         throws LicenseExpirationCheckerException {
      // Null or empty input counts as nothing to check and returns without throwing.
      if (Util.isNullOrEmpty(assets)) {
         return;
      }

      List<Asset> assetsWithExpiredLicense = filterAssetsWithExpiredLicense(assets);
      if (!Util.isNullOrEmpty(assetsWithExpiredLicense)) {
         // A normal return means no asset qualified; the caller learns which assets did only from
         // the exception's array, which keeps the input order.
         throw new LicenseExpirationCheckerException(assetsWithExpiredLicense.toArray(
               new Asset[assetsWithExpiredLicense.size()]));
      }
   }

   /**
    * Filters assets whose assigned license has expired and is not a subscription
    * license in its expired period.
    */
   @SuppressWarnings("deprecation")
   static List<Asset> filterAssetsWithExpiredLicense(Asset[] assets) {
      if (Util.isNullOrEmpty(assets)) {
         return Collections.emptyList();
      }

      List<Asset> assetsWithExpiredLicenses = new ArrayList<>();

      for (Asset asset : assets) {
         // Assets with no license are skipped rather than treated as expired.
         if (asset.getInfo().getLicense() != null) {
            LicenseInfo assetLicenseInfo = asset.getInfo().getLicense().getInfo();

            if (MiscLicenseUtil.isExpiredLicense(assetLicenseInfo)) {
               // An expired subscription license is in its expired period, so the asset is only
               // logged and not reported.
               if (SubscriptionUtil.isSubscriptionLicenseAssignedToAsset(asset)) {
                  if (_log.isDebugEnabled()) {
                     _log.debug(String.format("License %s for asset %s has expired. It is currently in subscription" +
                           " expired period.", asset.getInfo().getLicense().getId(), asset.getId()));
                  }
               } else {
                  // Example: assets A (expired, not a subscription), B (expired subscription) and
                  // C (not expired) give a result of just A.
                  assetsWithExpiredLicenses.add(asset);

                  if (_log.isDebugEnabled()) {
                     _log.debug(String.format("Expired license %s for asset %s has exceeded its tolerance period.",
                           asset.getInfo().getLicense().getId(), asset.getId()));
                  }
               }
            }
         }
      }
      return assetsWithExpiredLicenses;
   }
}
