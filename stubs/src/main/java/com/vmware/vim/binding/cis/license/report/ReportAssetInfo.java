// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.report.ReportAssetInfo (outside code).
package com.vmware.vim.binding.cis.license.report;

import com.vmware.vim.binding.vmodl.DynamicData;

/** Id and name of an asset named in a report. */
public interface ReportAssetInfo extends DynamicData {
   String getId();

   String getName();
}
