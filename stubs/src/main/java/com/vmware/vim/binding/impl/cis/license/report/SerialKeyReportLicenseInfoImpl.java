// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.report.SerialKeyReportLicenseInfoImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.report;

import com.vmware.vim.binding.cis.license.report.ReportLicenseInfo;
import com.vmware.vim.binding.impl.cis.license.SerialKeyLicenseInfoImpl;

/** Name and serial keys of a serial-key license named in a report. */
public class SerialKeyReportLicenseInfoImpl extends SerialKeyLicenseInfoImpl implements ReportLicenseInfo {
   private static final long serialVersionUID = 1L;

   public SerialKeyReportLicenseInfoImpl(String name, String[] serialKeys) {
      super(name, null, null, null, serialKeys);
   }
}
