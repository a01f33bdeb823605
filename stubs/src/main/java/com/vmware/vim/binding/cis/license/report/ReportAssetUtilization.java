// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.report.ReportAssetUtilization (outside code).
package com.vmware.vim.binding.cis.license.report;

import com.vmware.vim.binding.cis.license.CostUnitUsage;
import com.vmware.vim.binding.vmodl.DynamicData;

/** Usage of one asset of a product over a period. */
public interface ReportAssetUtilization extends DynamicData {
   ReportAsset getAsset();

   String getProductId();

   CostUnitUsage[] getAggregatedCostUnitsUsage();
}
