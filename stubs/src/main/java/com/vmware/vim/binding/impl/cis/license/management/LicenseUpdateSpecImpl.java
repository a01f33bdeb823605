// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.LicenseUpdateSpecImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.LicenseUpdateSpec;

import java.net.URI;

public class LicenseUpdateSpecImpl implements LicenseUpdateSpec {
   private URI _licenseId;
   private String _name;

   @Override
   public URI getLicenseId() {
      return _licenseId;
   }

   @Override
   public void setLicenseId(URI licenseId) {
      _licenseId = licenseId;
   }

   @Override
   public String getName() {
      return _name;
   }

   @Override
   public void setName(String name) {
      _name = name;
   }
}
