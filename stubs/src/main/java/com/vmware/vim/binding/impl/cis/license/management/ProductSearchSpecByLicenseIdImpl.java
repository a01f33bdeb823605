// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.ProductSearchSpecByLicenseIdImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.ProductSearchSpecByLicenseId;

import java.net.URI;

public class ProductSearchSpecByLicenseIdImpl extends ProductSearchSpecImpl implements ProductSearchSpecByLicenseId {
   private URI _licenseId;

   @Override
   public URI getLicenseId() {
      return _licenseId;
   }

   @Override
   public void setLicenseId(URI licenseId) {
      _licenseId = licenseId;
   }
}
