// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.CostUnitUsage (outside code).
package com.vmware.vim.binding.cis.license;

import com.vmware.vim.binding.vmodl.DynamicData;

/** Usage counted in one cost unit. */
public interface CostUnitUsage extends DynamicData {
   CostUnit getUnit();

   void setUnit(CostUnit unit);

   long getValue();

   void setValue(long value);
}
