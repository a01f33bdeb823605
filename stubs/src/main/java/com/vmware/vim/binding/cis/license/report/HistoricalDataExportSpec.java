// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.report.HistoricalDataExportSpec (outside code).
package com.vmware.vim.binding.cis.license.report;

import com.vmware.vim.binding.vmodl.DynamicData;

/** What to export of the usage history. */
public interface HistoricalDataExportSpec extends DynamicData {
}
