// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.Product (outside code).
package com.vmware.vim.binding.cis.license;

public interface Product extends com.vmware.vim.binding.vmodl.DynamicData {
   String getId();

   String getName();

   String getSuiteName();

   String getEditionKey();

   ProductFamily getFamily();
}
