// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.SubscriptionLicenseUpdateSpec (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.cis.license.LicenseProductRestriction;

import java.util.Calendar;

public interface SubscriptionLicenseUpdateSpec extends LicenseUpdateSpec {
   Calendar getExpiration();

   void setExpiration(Calendar expiration);

   LicenseProductRestriction[] getRestrictions();

   void setRestrictions(LicenseProductRestriction[] restrictions);
}
