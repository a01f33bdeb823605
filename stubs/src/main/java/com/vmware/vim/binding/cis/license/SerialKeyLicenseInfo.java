// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.SerialKeyLicenseInfo (outside code).
package com.vmware.vim.binding.cis.license;

/** A license given by one or more serial keys. */
public interface SerialKeyLicenseInfo extends LicenseInfo {
   String[] getSerialKeys();

   void setSerialKeys(String[] serialKeys);
}
