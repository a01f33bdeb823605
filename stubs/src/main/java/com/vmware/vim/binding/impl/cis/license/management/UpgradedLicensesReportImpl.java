// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.UpgradedLicensesReportImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.UpgradedLicensesReport;
import com.vmware.vim.binding.vmodl.Binary;

public class UpgradedLicensesReportImpl implements UpgradedLicensesReport {
   private final Binary _data;

   public UpgradedLicensesReportImpl(Binary data) {
      _data = data;
   }

   @Override
   public Binary getData() {
      return _data;
   }
}
