// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.LicenseSearchSpecByIdsImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.LicenseSearchSpecByIds;

import java.net.URI;

public class LicenseSearchSpecByIdsImpl extends LicenseSearchSpecImpl implements LicenseSearchSpecByIds {
   private URI[] _licenseIds;

   public LicenseSearchSpecByIdsImpl() {
   }

   public LicenseSearchSpecByIdsImpl(URI[] licenseIds) {
      _licenseIds = licenseIds;
   }

   @Override
   public URI[] getLicenseIds() {
      return _licenseIds;
   }

   @Override
   public void setLicenseIds(URI[] licenseIds) {
      _licenseIds = licenseIds;
   }
}
