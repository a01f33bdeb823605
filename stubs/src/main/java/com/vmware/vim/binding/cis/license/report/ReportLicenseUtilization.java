// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.report.ReportLicenseUtilization (outside code).
package com.vmware.vim.binding.cis.license.report;

import com.vmware.vim.binding.vmodl.DynamicData;

/** Utilization of one license per product over a period. */
public interface ReportLicenseUtilization extends DynamicData {
   ReportLicense getLicense();

   ReportProductUtilization[] getAggregatedProductsUtilization();
}
