// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.LicenseUtilization (outside code).
package com.vmware.vim.binding.cis.license;

import com.vmware.vim.binding.vmodl.DynamicData;

/** A license with whether it is assigned and its usage per product. */
public interface LicenseUtilization extends DynamicData {
   License getLicense();

   void setLicense(License license);

   boolean isAssigned();

   void setAssigned(boolean assigned);

   ProductUsage[] getUsage();

   void setUsage(ProductUsage[] usage);
}
