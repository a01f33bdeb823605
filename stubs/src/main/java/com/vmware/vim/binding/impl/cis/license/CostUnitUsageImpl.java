// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.CostUnitUsageImpl (outside code).
package com.vmware.vim.binding.impl.cis.license;

import com.vmware.vim.binding.cis.license.CostUnit;
import com.vmware.vim.binding.cis.license.CostUnitUsage;

public class CostUnitUsageImpl implements CostUnitUsage {
   private static final long serialVersionUID = 1L;

   private CostUnit _unit;
   private long _value;

   public CostUnitUsageImpl() {
   }

   public CostUnitUsageImpl(CostUnit unit, long value) {
      _unit = unit;
      _value = value;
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
}
