// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.report.ReportProductUtilization (outside code).
package com.vmware.vim.binding.cis.license.report;

import com.vmware.vim.binding.cis.license.CostUnitLimit;
import com.vmware.vim.binding.cis.license.CostUnitUsage;
import com.vmware.vim.binding.vmodl.DynamicData;

/** Limits and usage of one product per cost unit over a period. */
public interface ReportProductUtilization extends DynamicData {
   ReportProduct getProduct();

   CostUnitLimit[] getAggregatedCostUnitsLimit();

   boolean getTreatZeroLimitAsNoCapacity();

   CostUnitUsage[] getAggregatedCostUnitsUsage();
}
