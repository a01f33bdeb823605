// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.LicenseInfoImpl (outside code).
package com.vmware.vim.binding.impl.cis.license;

import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

public class LicenseInfoImpl implements LicenseInfo {
   private LicenseProductRestriction[] _restrictions;
   private KeyAnyValue[] _properties;

   @Override
   public LicenseProductRestriction[] getRestrictions() {
      return _restrictions;
   }

   @Override
   public void setRestrictions(LicenseProductRestriction[] restrictions) {
      _restrictions = restrictions;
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
