// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.LicenseSearchSpecByProductId (outside code).
package com.vmware.vim.binding.cis.license.management;

public interface LicenseSearchSpecByProductId extends LicenseSearchSpec {
   String getProductId();

   void setProductId(String productId);
}
