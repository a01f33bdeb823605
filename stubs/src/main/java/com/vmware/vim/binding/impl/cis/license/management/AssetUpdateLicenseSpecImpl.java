// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.AssetUpdateLicenseSpecImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.AssetUpdateLicenseSpec;
import com.vmware.vim.binding.cis.license.management.LicenseAddSpec;

import java.net.URI;

public class AssetUpdateLicenseSpecImpl implements AssetUpdateLicenseSpec {
   private URI _assetId;
   private URI _licenseId;
   private LicenseAddSpec _licenseAddSpec;
   private boolean _placeInEval;

   @Override
   public URI getAssetId() {
      return _assetId;
   }

   @Override
   public void setAssetId(URI assetId) {
      _assetId = assetId;
   }

   @Override
   public URI getLicenseId() {
      return _licenseId;
   }

   @Override
   public void setLicenseId(URI licenseId) {
      _licenseId = licenseId;
   }

   @Override
   public LicenseAddSpec getLicenseAddSpec() {
      return _licenseAddSpec;
   }

   @Override
   public void setLicenseAddSpec(LicenseAddSpec licenseAddSpec) {
      _licenseAddSpec = licenseAddSpec;
   }

   @Override
   public boolean isPlaceInEval() {
      return _placeInEval;
   }

   @Override
   public void setPlaceInEval(boolean placeInEval) {
      _placeInEval = placeInEval;
   }
}
