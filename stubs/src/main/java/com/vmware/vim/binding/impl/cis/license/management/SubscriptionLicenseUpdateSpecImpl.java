// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.SubscriptionLicenseUpdateSpecImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.LicenseProductRestriction;
import com.vmware.vim.binding.cis.license.management.SubscriptionLicenseUpdateSpec;

import java.util.Calendar;

public class SubscriptionLicenseUpdateSpecImpl extends LicenseUpdateSpecImpl implements SubscriptionLicenseUpdateSpec {
   private Calendar _expiration;
   private LicenseProductRestriction[] _restrictions;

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
}
