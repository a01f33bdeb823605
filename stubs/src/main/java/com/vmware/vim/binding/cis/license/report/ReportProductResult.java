// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.report.ReportProductResult (outside code).
package com.vmware.vim.binding.cis.license.report;

import com.vmware.vim.binding.vmodl.DynamicData;

/** Utilization of every product over a period. */
public interface ReportProductResult extends DynamicData {
   ReportProductUtilization[] getReportProductUtilizations();

   void setReportProductUtilizations(ReportProductUtilization[] reportProductUtilizations);
}
