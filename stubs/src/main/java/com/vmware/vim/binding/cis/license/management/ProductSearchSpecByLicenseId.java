// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.ProductSearchSpecByLicenseId (outside code).
package com.vmware.vim.binding.cis.license.management;

import java.net.URI;

public interface ProductSearchSpecByLicenseId extends ProductSearchSpec {
   URI getLicenseId();

   void setLicenseId(URI licenseId);
}
