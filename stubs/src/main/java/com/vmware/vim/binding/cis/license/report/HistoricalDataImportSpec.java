// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.report.HistoricalDataImportSpec (outside code).
package com.vmware.vim.binding.cis.license.report;

import com.vmware.vim.binding.vmodl.DynamicData;

/** What to import into the usage history. */
public interface HistoricalDataImportSpec extends DynamicData {
   HistoricalData getData();
}
