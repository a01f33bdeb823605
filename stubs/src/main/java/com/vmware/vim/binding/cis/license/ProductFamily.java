// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.ProductFamily (outside code).
package com.vmware.vim.binding.cis.license;

public interface ProductFamily extends com.vmware.vim.binding.vmodl.DynamicData {
   String getName();

   String getVersion();
}
