// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.SerialKeyLicenseInfoImpl (outside code).
package com.vmware.vim.binding.impl.cis.license;

import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.SerialKeyLicenseInfo;
import com.vmware.vim.binding.vmodl.KeyAnyValue;
import java.util.Calendar;

public class SerialKeyLicenseInfoImpl extends LicenseInfoImpl implements SerialKeyLicenseInfo {
   private static final long serialVersionUID = 1L;

   private String[] _serialKeys;

   public SerialKeyLicenseInfoImpl() {
   }

   public SerialKeyLicenseInfoImpl(String name, Calendar expiration, LicenseProductRestriction[] restrictions, KeyAnyValue[] properties, String[] serialKeys) {
      super(name, expiration, restrictions, properties);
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
