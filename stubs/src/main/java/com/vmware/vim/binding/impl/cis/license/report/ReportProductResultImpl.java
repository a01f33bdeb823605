// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.report.ReportProductResultImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.report;

import com.vmware.vim.binding.cis.license.report.ReportProductResult;
import com.vmware.vim.binding.cis.license.report.ReportProductUtilization;

public class ReportProductResultImpl implements ReportProductResult {
   private static final long serialVersionUID = 1L;

   private ReportProductUtilization[] _reportProductUtilizations;

   public ReportProductResultImpl() {
   }

   @Override
   public ReportProductUtilization[] getReportProductUtilizations() {
      return _reportProductUtilizations;
   }

   @Override
   public void setReportProductUtilizations(ReportProductUtilization[] reportProductUtilizations) {
      _reportProductUtilizations = reportProductUtilizations;
   }
}
