// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.LicenseInfo (outside code).
package com.vmware.vim.binding.cis.license;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.KeyAnyValue;
import java.util.Calendar;

public interface LicenseInfo extends DynamicData {
   String getName();

   void setName(String name);

   Calendar getExpiration();

   void setExpiration(Calendar expiration);

   LicenseProductRestriction[] getRestrictions();

   void setRestrictions(LicenseProductRestriction[] restrictions);

   KeyAnyValue[] getProperties();

   void setProperties(KeyAnyValue[] properties);
}
