// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.AssetSearchSpecByProductFamilyNames (outside code).
package com.vmware.vim.binding.cis.license.management;

public interface AssetSearchSpecByProductFamilyNames extends AssetSearchSpec {
   String[] getProductFamilyNames();

   void setProductFamilyNames(String[] productFamilyNames);

   Boolean getInverseSearch();

   void setInverseSearch(Boolean inverseSearch);
}
