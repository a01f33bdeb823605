// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.SerialKeyLicenseDescriptionInfo (outside code).
package com.vmware.vim.binding.cis.license;

/** A license description given as DLF content for serial keys. */
public interface SerialKeyLicenseDescriptionInfo extends LicenseDescriptionInfo {
   String getContent();

   void setContent(String content);
}
