// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.report.ReportAsset (outside code).
package com.vmware.vim.binding.cis.license.report;

import com.vmware.vim.binding.vmodl.DynamicData;

import java.net.URI;

/** An asset named in a report. */
public interface ReportAsset extends DynamicData {
   URI getId();

   ReportAssetInfo getInfo();
}
