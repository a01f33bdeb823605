// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.SerialKeyLicenseUpdateSpecImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.SerialKeyLicenseUpdateSpec;

public class SerialKeyLicenseUpdateSpecImpl extends LicenseUpdateSpecImpl implements SerialKeyLicenseUpdateSpec {
   private String[] _serialKeys;

   @Override
   public String[] getSerialKeys() {
      return _serialKeys;
   }

   @Override
   public void setSerialKeys(String[] serialKeys) {
      _serialKeys = serialKeys;
   }
}
