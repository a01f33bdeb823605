// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.LicenseAddSpec (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.vmodl.DynamicData;

public interface LicenseAddSpec extends DynamicData {
   String getName();

   void setName(String name);
}
