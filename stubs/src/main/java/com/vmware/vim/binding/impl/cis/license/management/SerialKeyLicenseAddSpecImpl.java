// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.SerialKeyLicenseAddSpecImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.SerialKeyLicenseAddSpec;

public class SerialKeyLicenseAddSpecImpl extends LicenseAddSpecImpl implements SerialKeyLicenseAddSpec {
   private String[] _serialKeys;

   public SerialKeyLicenseAddSpecImpl() {
   }

   public SerialKeyLicenseAddSpecImpl(String name, String[] serialKeys) {
      setName(name);
      _serialKeys = serialKeys;
   }

   @Override
   public String[] getSerialKeys() {
      return _serialKeys;
   }

   @Override
   public void setSerialKeys(String[] serialKeys) {
      _serialKeys = serialKeys;
   }
}
