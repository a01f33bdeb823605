package com.vmware.cis.license.vpx.server.core.oldmanagement.decode;

import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData;
import com.vmware.vim.binding.vim.LicenseManager.LicenseInfo;

import java.util.Calendar;

/**
 * Builds LicenseInfo from decoded licence (DLF) data.
 */
public interface LicenseInfoFactory {
   LicenseInfo createLicenseInfo(DlfLicenseData licenseData);

   LicenseInfo createLeafLicenseInfo(DlfLicenseData licenseData);

   /** licenseData may be null: a generic evaluation licence is built then. */
   LicenseInfo createEvalLicenseInfo(DlfLicenseData licenseData, Calendar evalExpiry);

   LicenseInfo createUnlicensedLicenseInfo(String licenseKey);
}
