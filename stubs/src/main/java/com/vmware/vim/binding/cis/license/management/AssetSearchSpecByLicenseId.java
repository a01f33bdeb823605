// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.AssetSearchSpecByLicenseId (outside code).
package com.vmware.vim.binding.cis.license.management;

import java.net.URI;

public interface AssetSearchSpecByLicenseId extends AssetSearchSpec {
   URI getLicenseId();

   void setLicenseId(URI licenseId);

   String getProductFamilyName();

   void setProductFamilyName(String productFamilyName);
}
