package com.vmware.cis.license.vpx.server.core.oldmanagement.decode;

import com.vmware.vim.binding.vim.LicenseManager.LicenseInfo;

import java.util.Calendar;

/**
 * Decodes licence keys into LicenseInfo. Failures come back as an error LicenseInfo, not as an
 * exception.
 */
public interface LicenseDecoder {
   LicenseInfo decodeLicense(String licenseKey);

   LicenseInfo decodeLicense(String licenseKey, String productName, String productVersion,
                             String fileVersion, Calendar evalExpiry, String entityEvalKey);

   LicenseInfo decodeEvalLicense(String productName, String productVersion, String fileVersion,
                                 Calendar evalExpiry, String entityEvalKey);

   LicenseInfo decodeUnlicensedLicense(String licenseKey);

   /** Adds the enumerated (all editions) properties to a decoded licence. */
   void fillLicenseInfoEnumAll(LicenseInfo license);
}
