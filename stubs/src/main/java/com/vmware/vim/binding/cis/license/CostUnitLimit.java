// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.CostUnitLimit (outside code).
package com.vmware.vim.binding.cis.license;

import com.vmware.vim.binding.vmodl.DynamicData;

/** A limit on the usage counted in one cost unit. */
public interface CostUnitLimit extends DynamicData {
   CostUnit getUnit();

   void setUnit(CostUnit unit);

   long getValue();

   void setValue(long value);

   String getEnforcementType();

   void setEnforcementType(String enforcementType);
}
