// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.MyVMwareLicenseReportImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.MyVMwareLicenseReport;
import com.vmware.vim.binding.vmodl.Binary;

public class MyVMwareLicenseReportImpl implements MyVMwareLicenseReport {
   private final Binary _data;

   public MyVMwareLicenseReportImpl(Binary data) {
      _data = data;
   }

   @Override
   public Binary getData() {
      return _data;
   }
}
