// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.LicenseInfoImpl (outside code).
package com.vmware.vim.binding.impl.cis.license;

import com.vmware.vim.binding.cis.license.LicenseInfo;
import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.vmodl.KeyAnyValue;
import java.util.Calendar;

public class LicenseInfoImpl implements LicenseInfo {
   private static final long serialVersionUID = 1L;

   private String _name;
   private Calendar _expiration;
   private LicenseProductRestriction[] _restrictions;
   private KeyAnyValue[] _properties;

   public LicenseInfoImpl() {
   }

   public LicenseInfoImpl(String name, Calendar expiration, LicenseProductRestriction[] restrictions, KeyAnyValue[] properties) {
      _name = name;
      _expiration = expiration;
      _restrictions = restrictions;
      _properties = properties;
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
   public Calendar getExpiration() {
      return _expiration;
   }

   @Override
   public void setExpiration(Calendar expiration) {
      _expiration = expiration;
   }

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
