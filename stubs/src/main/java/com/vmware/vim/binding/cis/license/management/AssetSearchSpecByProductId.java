// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.AssetSearchSpecByProductId (outside code).
package com.vmware.vim.binding.cis.license.management;

public interface AssetSearchSpecByProductId extends AssetSearchSpec {
   String getProductId();

   void setProductId(String productId);
}
