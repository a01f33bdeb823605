// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.ProductUsage (outside code).
package com.vmware.vim.binding.cis.license;

/** Usage of one product, per cost unit. */
public interface ProductUsage {
   String getProductId();

   CostUnitUsage[] getCostUnitsUsage();
}
