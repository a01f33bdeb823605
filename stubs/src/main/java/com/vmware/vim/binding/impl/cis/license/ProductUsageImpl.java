// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.ProductUsageImpl (outside code).
package com.vmware.vim.binding.impl.cis.license;

import com.vmware.vim.binding.cis.license.CostUnitUsage;
import com.vmware.vim.binding.cis.license.ProductUsage;

public class ProductUsageImpl implements ProductUsage {
   private static final long serialVersionUID = 1L;

   private String _productId;
   private CostUnitUsage[] _costUnitsUsage;

   public ProductUsageImpl() {
   }

   public ProductUsageImpl(String productId, CostUnitUsage[] costUnitsUsage) {
      _productId = productId;
      _costUnitsUsage = costUnitsUsage;
   }

   @Override
   public String getProductId() {
      return _productId;
   }

   @Override
   public void setProductId(String productId) {
      _productId = productId;
   }

   @Override
   public CostUnitUsage[] getCostUnitsUsage() {
      return _costUnitsUsage;
   }

   @Override
   public void setCostUnitsUsage(CostUnitUsage[] costUnitsUsage) {
      _costUnitsUsage = costUnitsUsage;
   }
}
