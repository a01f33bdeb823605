// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.ProductUtilization (outside code).
package com.vmware.vim.binding.cis.license;

import com.vmware.vim.binding.vmodl.DynamicData;

/** A product with its cost unit limits and usages. */
public interface ProductUtilization extends DynamicData {
   Product getProduct();

   void setProduct(Product product);

   CostUnitLimit[] getCostUnitsLimit();

   void setCostUnitsLimit(CostUnitLimit[] costUnitsLimit);

   CostUnitUsage[] getCostUnitsUsage();

   void setCostUnitsUsage(CostUnitUsage[] costUnitsUsage);
}
