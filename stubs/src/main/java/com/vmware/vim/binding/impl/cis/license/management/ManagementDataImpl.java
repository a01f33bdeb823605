// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.ManagementDataImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.ManagementData;
import com.vmware.vim.binding.vmodl.Binary;

public class ManagementDataImpl implements ManagementData {
   private Binary _binaryData;

   public ManagementDataImpl() {
   }

   public ManagementDataImpl(Binary binaryData) {
      _binaryData = binaryData;
   }

   @Override
   public Binary getBinaryData() {
      return _binaryData;
   }

   @Override
   public void setBinaryData(Binary binaryData) {
      _binaryData = binaryData;
   }
}
