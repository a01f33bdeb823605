// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.AssetInfo (outside code).
package com.vmware.vim.binding.cis.license;

public interface AssetInfo {
   License getLicense();
}
