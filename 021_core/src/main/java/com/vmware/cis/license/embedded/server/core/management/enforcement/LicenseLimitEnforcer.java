package com.vmware.cis.license.embedded.server.core.management.enforcement;

import com.vmware.cis.license.embedded.server.core.management.dao.licstorage.AssetEntity;
import com.vmware.vim.binding.cis.license.License;
import com.vmware.vim.binding.cis.license.LicenseUtilization;

import java.util.Map;

/**
 * LicenseLimitEnforcement verifies if the license-usage limits for products are complied with. If
 * any of them is exceeded, in the case of hard enforced license limits, it throws an exception containing
 * the exceeding amount of usage. LicenseLimitEnforcement automatically rechecks the license usage
 * limits when the last usage is removed, or replaced by user's asset licenses.
 * LicenseLimitEnforcement is responsible for the following integrity rule: any product's
 * license-usage surpluses are 0 if there isn't any license-usage limit violation for the product.
 * 
 */
public interface LicenseLimitEnforcer {

   /**
    * Verifies if the assets consuming a certain licenses comply to a hard enforced license-usage limits.
    * It throws an exception if the limits are not complied with.
    * The method handles separately all licenses consumed by the provided assets.
    * Parameter usages describes adjusted utilizations if the method is invoked for consuming
    * licenses that are not yet applied to the asset.
    */
   void checkHardEnforcedLicenseLimitsForLicenses(Map<AssetEntity, License> assets,
      LicenseUtilization[] usages)
         throws LicenseLimitEnforcementException;

   /**
    * Verifies if the licenses consumed by the given assets comply to a hard enforced license-usage limits.
    * It throws an exception if the limits are not complied with.
    * The method handles separately all assets consuming a given license.
    */
   void checkHardEnforcedLicenseLimitsForAssets(Map<AssetEntity, LicenseUtilization> usages)
      throws LicenseLimitEnforcementException;
   /**
    * Verifies if soft and hard enforced license-usage limits are satisfied. Throws an exception if
    * a soft or hard enforced license-usage limit is exceeded.
    */
   void checkLicenseLimits(LicenseUtilization[] usages)
         throws LicenseLimitEnforcementException;

   /**
    * Unlike the check methods above, this returns its decision instead of throwing. Callers also
    * pass whether upgrade mode is on.
    */
   boolean shouldCheckLicenseLimits(License lic, boolean isInUpgradeMode);
}
