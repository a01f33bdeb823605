// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.ManagementDataImportSpecImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.ManagementData;
import com.vmware.vim.binding.cis.license.management.ManagementDataImportSpec;

public class ManagementDataImportSpecImpl implements ManagementDataImportSpec {
   private ManagementData _data;

   @Override
   public ManagementData getData() {
      return _data;
   }

   @Override
   public void setData(ManagementData data) {
      _data = data;
   }
}
