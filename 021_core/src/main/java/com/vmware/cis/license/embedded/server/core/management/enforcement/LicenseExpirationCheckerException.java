/*
 * A checked exception that carries the array of assets passed to its constructor. No message or
 * cause is set, so getMessage returns null.
 */
package com.vmware.cis.license.embedded.server.core.management.enforcement;

import com.vmware.vim.binding.cis.license.Asset;

/**
 * LicenseExpirationCheckerException provides the assets with expired licenses.
 * 
 */
public class LicenseExpirationCheckerException extends Exception {

   private static final long serialVersionUID = 1L;

   private Asset[] _assetsWithExpiredLicense;

   public LicenseExpirationCheckerException(Asset[] assetsWithExpiredLicense) {
      _assetsWithExpiredLicense = assetsWithExpiredLicense;
   }

   public Asset[] getAssetsWithExpiredLicense() {
      return _assetsWithExpiredLicense;
   }
}
