// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.SubscriptionLicenseAddSpec (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.cis.license.LicenseProductRestriction;

import java.util.Calendar;

public interface SubscriptionLicenseAddSpec extends LicenseAddSpec {
   Calendar getExpiration();

   void setExpiration(Calendar expiration);

   LicenseProductRestriction[] getRestrictions();

   void setRestrictions(LicenseProductRestriction[] restrictions);
}
