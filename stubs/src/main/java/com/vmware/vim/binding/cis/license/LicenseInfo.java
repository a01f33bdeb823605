// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.LicenseInfo (outside code).
package com.vmware.vim.binding.cis.license;

import com.vmware.vim.binding.vmodl.KeyAnyValue;

public interface LicenseInfo {
   LicenseProductRestriction[] getRestrictions();

   void setRestrictions(LicenseProductRestriction[] restrictions);

   KeyAnyValue[] getProperties();

   void setProperties(KeyAnyValue[] properties);
}
