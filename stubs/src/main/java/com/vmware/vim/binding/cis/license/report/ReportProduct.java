// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.report.ReportProduct (outside code).
package com.vmware.vim.binding.cis.license.report;

import com.vmware.vim.binding.vmodl.DynamicData;

/** A product named in a report. */
public interface ReportProduct extends DynamicData {
   String getId();

   String getName();
}
