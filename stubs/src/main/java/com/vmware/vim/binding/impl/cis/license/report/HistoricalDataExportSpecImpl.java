// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.report.HistoricalDataExportSpecImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.report;

import com.vmware.vim.binding.cis.license.report.HistoricalDataExportSpec;

public class HistoricalDataExportSpecImpl implements HistoricalDataExportSpec {
   private static final long serialVersionUID = 1L;
}
