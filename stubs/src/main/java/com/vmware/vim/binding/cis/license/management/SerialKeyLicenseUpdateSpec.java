// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.SerialKeyLicenseUpdateSpec (outside code).
package com.vmware.vim.binding.cis.license.management;

public interface SerialKeyLicenseUpdateSpec extends LicenseUpdateSpec {
   String[] getSerialKeys();

   void setSerialKeys(String[] serialKeys);
}
