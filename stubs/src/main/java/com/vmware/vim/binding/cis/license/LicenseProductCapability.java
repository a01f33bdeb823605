// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.LicenseProductCapability (outside code).
package com.vmware.vim.binding.cis.license;

import com.vmware.vim.binding.vmodl.KeyAnyValue;

/** The features and properties a license gives one product version. */
public interface LicenseProductCapability extends com.vmware.vim.binding.vmodl.DynamicData {
   String getVersion();

   void setVersion(String version);

   Feature[] getFeatures();

   void setFeatures(Feature[] features);

   KeyAnyValue[] getProperties();

   void setProperties(KeyAnyValue[] properties);
}
