// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.report.ReportLicenseResultImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.report;

import com.vmware.vim.binding.cis.license.report.ReportLicenseResult;
import com.vmware.vim.binding.cis.license.report.ReportLicenseUtilization;

public class ReportLicenseResultImpl implements ReportLicenseResult {
   private static final long serialVersionUID = 1L;

   private ReportLicenseUtilization[] _reportLicenseUtilizations;

   public ReportLicenseResultImpl() {
   }

   @Override
   public ReportLicenseUtilization[] getReportLicenseUtilizations() {
      return _reportLicenseUtilizations;
   }

   @Override
   public void setReportLicenseUtilizations(ReportLicenseUtilization[] reportLicenseUtilizations) {
      _reportLicenseUtilizations = reportLicenseUtilizations;
   }
}
