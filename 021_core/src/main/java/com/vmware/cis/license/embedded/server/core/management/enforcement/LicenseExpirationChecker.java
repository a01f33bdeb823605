package com.vmware.cis.license.embedded.server.core.management.enforcement;

import com.vmware.vim.binding.cis.license.Asset;

/**
 * LicenseExpirationChecker verifies if user assets have valid licenses according to the assets' license keys.
 * According to the assets with invalid licenses, LicenseExpirationChecker marks the appropriate serial keys
 * as expired, removes the badge "Do not expire" of the assets, and removes the VC instances with
 * expired licenses from the IM services.
 * 
 */
public interface LicenseExpirationChecker {

   /**
    * Verifies if there are assets with expired licenses between the passed assets. It throws
    * LicenseExpirationCheckerException if there are assets with invalid license keys.
    */
   void checkLicenseExpirations(Asset[] assetsToCheck)
         throws LicenseExpirationCheckerException;
}
