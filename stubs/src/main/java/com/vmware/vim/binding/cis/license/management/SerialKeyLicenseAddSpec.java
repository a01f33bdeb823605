// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.SerialKeyLicenseAddSpec (outside code).
package com.vmware.vim.binding.cis.license.management;

public interface SerialKeyLicenseAddSpec extends LicenseAddSpec {
   String[] getSerialKeys();

   void setSerialKeys(String[] serialKeys);
}
