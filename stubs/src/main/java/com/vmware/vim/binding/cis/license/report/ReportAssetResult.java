// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.report.ReportAssetResult (outside code).
package com.vmware.vim.binding.cis.license.report;

import com.vmware.vim.binding.vmodl.DynamicData;

/** Utilization of the assets of a license over a period. */
public interface ReportAssetResult extends DynamicData {
   ReportAssetUtilization[] getReportAssetUtilizations();

   void setReportAssetUtilizations(ReportAssetUtilization[] reportAssetUtilizations);
}
