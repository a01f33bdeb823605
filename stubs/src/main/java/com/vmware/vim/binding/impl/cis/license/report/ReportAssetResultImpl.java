// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.report.ReportAssetResultImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.report;

import com.vmware.vim.binding.cis.license.report.ReportAssetResult;
import com.vmware.vim.binding.cis.license.report.ReportAssetUtilization;

public class ReportAssetResultImpl implements ReportAssetResult {
   private static final long serialVersionUID = 1L;

   private ReportAssetUtilization[] _reportAssetUtilizations;

   public ReportAssetResultImpl() {
   }

   @Override
   public ReportAssetUtilization[] getReportAssetUtilizations() {
      return _reportAssetUtilizations;
   }

   @Override
   public void setReportAssetUtilizations(ReportAssetUtilization[] reportAssetUtilizations) {
      _reportAssetUtilizations = reportAssetUtilizations;
   }
}
