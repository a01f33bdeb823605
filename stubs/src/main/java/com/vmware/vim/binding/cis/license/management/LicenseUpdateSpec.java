// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.LicenseUpdateSpec (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.vmodl.DynamicData;

import java.net.URI;

public interface LicenseUpdateSpec extends DynamicData {
   URI getLicenseId();

   void setLicenseId(URI licenseId);

   String getName();

   void setName(String name);
}
