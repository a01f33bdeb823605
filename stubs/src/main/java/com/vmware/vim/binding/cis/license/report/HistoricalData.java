// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.report.HistoricalData (outside code).
package com.vmware.vim.binding.cis.license.report;

import com.vmware.vim.binding.vmodl.Binary;
import com.vmware.vim.binding.vmodl.DynamicData;

/** Exported usage history, serialized. */
public interface HistoricalData extends DynamicData {
   Binary getBinaryData();
}
