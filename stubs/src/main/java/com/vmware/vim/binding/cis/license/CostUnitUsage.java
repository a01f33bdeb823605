// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.CostUnitUsage (outside code).
package com.vmware.vim.binding.cis.license;

/** Usage counted in one cost unit. */
public interface CostUnitUsage {
   CostUnit getUnit();

   long getValue();
}
