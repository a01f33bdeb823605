// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.ProductSearchSpecByIds (outside code).
package com.vmware.vim.binding.cis.license.management;

public interface ProductSearchSpecByIds extends ProductSearchSpec {
   String[] getProductIds();

   void setProductIds(String[] productIds);
}
