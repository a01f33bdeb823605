// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.AssetSearchSpecByLicenseState (outside code).
package com.vmware.vim.binding.cis.license.management;

public interface AssetSearchSpecByLicenseState extends AssetSearchSpec {
   String getLicenseState();

   void setLicenseState(String licenseState);

   /** The license assignment states an asset can be searched by. */
   enum LicenseState {
      licensed, evaluation, unlicensed
   }
}
