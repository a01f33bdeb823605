// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.InactiveLicensesReportImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.InactiveLicensesReport;
import com.vmware.vim.binding.vmodl.Binary;

public class InactiveLicensesReportImpl implements InactiveLicensesReport {
   private final Binary _data;

   public InactiveLicensesReportImpl(Binary data) {
      _data = data;
   }

   @Override
   public Binary getData() {
      return _data;
   }
}
