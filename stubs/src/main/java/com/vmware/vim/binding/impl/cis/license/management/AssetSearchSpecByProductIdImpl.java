// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.AssetSearchSpecByProductIdImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.AssetSearchSpecByProductId;

public class AssetSearchSpecByProductIdImpl extends AssetSearchSpecImpl implements AssetSearchSpecByProductId {
   private String _productId;

   @Override
   public String getProductId() {
      return _productId;
   }

   @Override
   public void setProductId(String productId) {
      _productId = productId;
   }
}
