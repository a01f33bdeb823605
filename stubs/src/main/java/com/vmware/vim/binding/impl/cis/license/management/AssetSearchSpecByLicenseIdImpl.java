// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.AssetSearchSpecByLicenseIdImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByLicenseId;

import java.net.URI;

public class AssetSearchSpecByLicenseIdImpl extends AssetSearchSpecImpl implements AssetSearchSpecByLicenseId {
   private URI _licenseId;
   private String _productFamilyName;

   @Override
   public URI getLicenseId() {
      return _licenseId;
   }

   @Override
   public void setLicenseId(URI licenseId) {
      _licenseId = licenseId;
   }

   @Override
   public String getProductFamilyName() {
      return _productFamilyName;
   }

   @Override
   public void setProductFamilyName(String productFamilyName) {
      _productFamilyName = productFamilyName;
   }
}
