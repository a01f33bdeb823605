// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.LicenseDescriptionInfoImpl (outside code).
package com.vmware.vim.binding.impl.cis.license;

import com.vmware.vim.binding.cis.license.LicenseDescriptionInfo;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

public class LicenseDescriptionInfoImpl implements LicenseDescriptionInfo {
   private static final long serialVersionUID = 1L;

   private String _name;
   private KeyAnyValue[] _properties;

   public LicenseDescriptionInfoImpl() {
   }

   @Override
   public String getName() {
      return _name;
   }

   @Override
   public void setName(String name) {
      _name = name;
   }

   @Override
   public KeyAnyValue[] getProperties() {
      return _properties;
   }

   @Override
   public void setProperties(KeyAnyValue[] properties) {
      _properties = properties;
   }
}
