// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.ProductUtilizationImpl (outside code).
package com.vmware.vim.binding.impl.cis.license;

import com.vmware.vim.binding.cis.license.CostUnitLimit;
import com.vmware.vim.binding.cis.license.CostUnitUsage;
import com.vmware.vim.binding.cis.license.Product;
import com.vmware.vim.binding.cis.license.ProductUtilization;

public class ProductUtilizationImpl implements ProductUtilization {
   private static final long serialVersionUID = 1L;

   private Product _product;
   private CostUnitLimit[] _costUnitsLimit;
   private CostUnitUsage[] _costUnitsUsage;

   public ProductUtilizationImpl() {
   }

   public ProductUtilizationImpl(Product product, CostUnitLimit[] costUnitsLimit, CostUnitUsage[] costUnitsUsage) {
      _product = product;
      _costUnitsLimit = costUnitsLimit;
      _costUnitsUsage = costUnitsUsage;
   }

   @Override
   public Product getProduct() {
      return _product;
   }

   @Override
   public void setProduct(Product product) {
      _product = product;
   }

   @Override
   public CostUnitLimit[] getCostUnitsLimit() {
      return _costUnitsLimit;
   }

   @Override
   public void setCostUnitsLimit(CostUnitLimit[] costUnitsLimit) {
      _costUnitsLimit = costUnitsLimit;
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
