// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.LicenseProductRestriction (outside code).
package com.vmware.vim.binding.cis.license;

/** What a license allows for one product: capabilities per version and cost unit limits. */
public interface LicenseProductRestriction extends com.vmware.vim.binding.vmodl.DynamicData {
   Product getProduct();

   void setProduct(Product product);

   LicenseProductCapability[] getCapability();

   void setCapability(LicenseProductCapability[] capability);

   CostUnitLimit[] getCostUnitsLimit();

   void setCostUnitsLimit(CostUnitLimit[] costUnitsLimit);
}
