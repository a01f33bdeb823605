// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.LicenseProductRestrictionImpl (outside code).
package com.vmware.vim.binding.impl.cis.license;

import com.vmware.vim.binding.cis.license.CostUnitLimit;
import com.vmware.vim.binding.cis.license.LicenseProductCapability;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.Product;

public class LicenseProductRestrictionImpl implements LicenseProductRestriction {
   private Product _product;
   private LicenseProductCapability[] _capability;
   private CostUnitLimit[] _costUnitsLimit;

   public LicenseProductRestrictionImpl() {
   }

   public LicenseProductRestrictionImpl(Product product, CostUnitLimit[] costUnitsLimit,
         LicenseProductCapability[] capability) {
      _product = product;
      _costUnitsLimit = costUnitsLimit;
      _capability = capability;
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
   public LicenseProductCapability[] getCapability() {
      return _capability;
   }

   @Override
   public void setCapability(LicenseProductCapability[] capability) {
      _capability = capability;
   }

   @Override
   public CostUnitLimit[] getCostUnitsLimit() {
      return _costUnitsLimit;
   }

   @Override
   public void setCostUnitsLimit(CostUnitLimit[] costUnitsLimit) {
      _costUnitsLimit = costUnitsLimit;
   }
}
