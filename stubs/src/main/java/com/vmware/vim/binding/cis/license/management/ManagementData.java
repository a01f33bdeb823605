// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.ManagementData (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.vmodl.Binary;
import com.vmware.vim.binding.vmodl.DynamicData;

public interface ManagementData extends DynamicData {
   Binary getBinaryData();

   void setBinaryData(Binary binaryData);
}
