// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.SerialKeyLicenseDescriptionAddSpec (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.vmodl.KeyAnyValue;

public interface SerialKeyLicenseDescriptionAddSpec extends LicenseDescriptionAddSpec {
   String getName();

   void setName(String name);

   String getContent();

   void setContent(String content);

   KeyAnyValue[] getProperties();

   void setProperties(KeyAnyValue[] properties);
}
