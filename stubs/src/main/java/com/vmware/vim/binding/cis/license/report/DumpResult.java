// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.report.DumpResult (outside code).
package com.vmware.vim.binding.cis.license.report;

import com.vmware.vim.binding.vmodl.DynamicData;

/** The signed usage dump of a period: a zip archive. */
public interface DumpResult extends DynamicData {
   byte[] getDump();

   void setDump(byte[] dump);
}
