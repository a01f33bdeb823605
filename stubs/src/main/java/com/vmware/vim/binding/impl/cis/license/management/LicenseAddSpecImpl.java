// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.LicenseAddSpecImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.LicenseAddSpec;

public class LicenseAddSpecImpl implements LicenseAddSpec {
   private String _name;

   @Override
   public String getName() {
      return _name;
   }

   @Override
   public void setName(String name) {
      _name = name;
   }
}
