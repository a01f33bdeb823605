// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.AssetUpdateLicenseSpec (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.vmodl.DynamicData;

import java.net.URI;

public interface AssetUpdateLicenseSpec extends DynamicData {
   URI getAssetId();

   void setAssetId(URI assetId);

   URI getLicenseId();

   void setLicenseId(URI licenseId);

   LicenseAddSpec getLicenseAddSpec();

   void setLicenseAddSpec(LicenseAddSpec licenseAddSpec);

   boolean isPlaceInEval();

   void setPlaceInEval(boolean placeInEval);
}
