// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.CostUnitLimitImpl (outside code).
package com.vmware.vim.binding.impl.cis.license;

import com.vmware.vim.binding.cis.license.CostUnit;
import com.vmware.vim.binding.cis.license.CostUnitLimit;

public class CostUnitLimitImpl implements CostUnitLimit {
   private static final long serialVersionUID = 1L;

   private CostUnit _unit;
   private long _value;
   private String _enforcementType;

   public CostUnitLimitImpl() {
   }

   public CostUnitLimitImpl(CostUnit unit, long value, String enforcementType) {
      _unit = unit;
      _value = value;
      _enforcementType = enforcementType;
   }

   @Override
   public CostUnit getUnit() {
      return _unit;
   }

   @Override
   public void setUnit(CostUnit unit) {
      _unit = unit;
   }

   @Override
   public long getValue() {
      return _value;
   }

   @Override
   public void setValue(long value) {
      _value = value;
   }

   @Override
   public String getEnforcementType() {
      return _enforcementType;
   }

   @Override
   public void setEnforcementType(String enforcementType) {
      _enforcementType = enforcementType;
   }
}
