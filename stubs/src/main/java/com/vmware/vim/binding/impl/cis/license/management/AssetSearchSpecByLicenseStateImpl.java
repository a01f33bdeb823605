// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.AssetSearchSpecByLicenseStateImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByLicenseState;

public class AssetSearchSpecByLicenseStateImpl extends AssetSearchSpecImpl implements AssetSearchSpecByLicenseState {
   private String _licenseState;

   @Override
   public String getLicenseState() {
      return _licenseState;
   }

   @Override
   public void setLicenseState(String licenseState) {
      _licenseState = licenseState;
   }
}
