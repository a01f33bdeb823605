// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.LicenseSearchSpecByIds (outside code).
package com.vmware.vim.binding.cis.license.management;

import java.net.URI;

public interface LicenseSearchSpecByIds extends LicenseSearchSpec {
   URI[] getLicenseIds();

   void setLicenseIds(URI[] licenseIds);
}
