// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.report.ReportLicenseResult (outside code).
package com.vmware.vim.binding.cis.license.report;

import com.vmware.vim.binding.vmodl.DynamicData;

/** Utilization of the licenses of a product over a period. */
public interface ReportLicenseResult extends DynamicData {
   ReportLicenseUtilization[] getReportLicenseUtilizations();

   void setReportLicenseUtilizations(ReportLicenseUtilization[] reportLicenseUtilizations);
}
