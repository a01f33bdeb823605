// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.report.ReportLicenseUtilizationImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.report;

import com.vmware.vim.binding.cis.license.report.ReportLicense;
import com.vmware.vim.binding.cis.license.report.ReportLicenseUtilization;
import com.vmware.vim.binding.cis.license.report.ReportProductUtilization;

public class ReportLicenseUtilizationImpl implements ReportLicenseUtilization {
   private static final long serialVersionUID = 1L;

   private ReportLicense _license;
   private ReportProductUtilization[] _aggregatedProductsUtilization;

   public ReportLicenseUtilizationImpl(ReportLicense license, ReportProductUtilization[] aggregatedProductsUtilization) {
      _license = license;
      _aggregatedProductsUtilization = aggregatedProductsUtilization;
   }

   @Override
   public ReportLicense getLicense() {
      return _license;
   }

   @Override
   public ReportProductUtilization[] getAggregatedProductsUtilization() {
      return _aggregatedProductsUtilization;
   }
}
