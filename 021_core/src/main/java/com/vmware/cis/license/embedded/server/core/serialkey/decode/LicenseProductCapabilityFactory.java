package com.vmware.cis.license.embedded.server.core.serialkey.decode;

import com.vmware.cis.license.embedded.server.core.dlf.DlfLicenseData;
import com.vmware.vim.binding.cis.license.LicenseProductCapability;

import java.util.Calendar;

/**
 * Turns one DLF data object into a product capability for the given end user date.
 */
public interface LicenseProductCapabilityFactory {

   /**
    * Creates a product capability based on the provided DLF license data.
    */
   LicenseProductCapability createProductCapability(DlfLicenseData dlfData, Calendar endUserEndDate);

}
