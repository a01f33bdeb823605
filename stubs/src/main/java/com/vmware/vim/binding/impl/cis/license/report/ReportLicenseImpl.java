// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.report.ReportLicenseImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.report;

import com.vmware.vim.binding.cis.license.report.ReportLicense;
import com.vmware.vim.binding.cis.license.report.ReportLicenseInfo;

import java.net.URI;

public class ReportLicenseImpl implements ReportLicense {
   private static final long serialVersionUID = 1L;

   private URI _id;
   private ReportLicenseInfo _info;

   public ReportLicenseImpl(URI id, ReportLicenseInfo info) {
      _id = id;
      _info = info;
   }

   @Override
   public URI getId() {
      return _id;
   }

   @Override
   public ReportLicenseInfo getInfo() {
      return _info;
   }
}
