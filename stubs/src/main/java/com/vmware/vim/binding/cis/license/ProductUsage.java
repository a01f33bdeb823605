// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.ProductUsage (outside code).
package com.vmware.vim.binding.cis.license;

import com.vmware.vim.binding.vmodl.DynamicData;

/** Usage of one product, per cost unit. */
public interface ProductUsage extends DynamicData {
   String getProductId();

   void setProductId(String productId);

   CostUnitUsage[] getCostUnitsUsage();

   void setCostUnitsUsage(CostUnitUsage[] costUnitsUsage);
}
