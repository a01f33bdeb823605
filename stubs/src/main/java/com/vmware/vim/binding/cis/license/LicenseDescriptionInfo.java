// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.LicenseDescriptionInfo (outside code).
package com.vmware.vim.binding.cis.license;

import com.vmware.vim.binding.vmodl.DynamicData;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

/** The name and properties of a license description. */
public interface LicenseDescriptionInfo extends DynamicData {
   String getName();

   void setName(String name);

   KeyAnyValue[] getProperties();

   void setProperties(KeyAnyValue[] properties);
}
