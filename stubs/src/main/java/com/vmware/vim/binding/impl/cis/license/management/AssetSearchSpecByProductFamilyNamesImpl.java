// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.AssetSearchSpecByProductFamilyNamesImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByProductFamilyNames;

public class AssetSearchSpecByProductFamilyNamesImpl extends AssetSearchSpecImpl implements AssetSearchSpecByProductFamilyNames {
   private String[] _productFamilyNames;
   private Boolean _inverseSearch;

   @Override
   public String[] getProductFamilyNames() {
      return _productFamilyNames;
   }

   @Override
   public void setProductFamilyNames(String[] productFamilyNames) {
      _productFamilyNames = productFamilyNames;
   }

   @Override
   public Boolean getInverseSearch() {
      return _inverseSearch;
   }

   @Override
   public void setInverseSearch(Boolean inverseSearch) {
      _inverseSearch = inverseSearch;
   }
}
