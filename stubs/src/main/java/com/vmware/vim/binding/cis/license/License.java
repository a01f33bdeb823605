// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.License (outside code).
package com.vmware.vim.binding.cis.license;

public interface License {
   LicenseInfo getInfo();
}
