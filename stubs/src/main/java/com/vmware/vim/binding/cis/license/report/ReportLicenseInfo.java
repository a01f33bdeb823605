// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.report.ReportLicenseInfo (outside code).
package com.vmware.vim.binding.cis.license.report;

import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.vmodl.DynamicData;

/** Description of a license named in a report: the license info it was reported with. */
public interface ReportLicenseInfo extends LicenseInfo, DynamicData {
}
