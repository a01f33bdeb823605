// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.Asset (outside code).
package com.vmware.vim.binding.cis.license;

public interface Asset {
   AssetInfo getInfo();
}
