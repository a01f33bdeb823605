// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.report.ReportLicense (outside code).
package com.vmware.vim.binding.cis.license.report;

import com.vmware.vim.binding.vmodl.DynamicData;

import java.net.URI;

/** A license named in a report. */
public interface ReportLicense extends DynamicData {
   URI getId();

   ReportLicenseInfo getInfo();
}
