// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.ProductSearchSpecByIdsImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.ProductSearchSpecByIds;

public class ProductSearchSpecByIdsImpl extends ProductSearchSpecImpl implements ProductSearchSpecByIds {
   private String[] _productIds;

   @Override
   public String[] getProductIds() {
      return _productIds;
   }

   @Override
   public void setProductIds(String[] productIds) {
      _productIds = productIds;
   }
}
