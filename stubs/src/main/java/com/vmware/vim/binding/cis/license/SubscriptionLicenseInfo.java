// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.SubscriptionLicenseInfo (outside code).
package com.vmware.vim.binding.cis.license;

/** A license given by a subscription to a service. */
public interface SubscriptionLicenseInfo extends LicenseInfo {
   EntitlementAccountInfo getEntitlementAccountInfo();

   void setEntitlementAccountInfo(EntitlementAccountInfo entitlementAccountInfo);

   SubscriptionServiceInfo getSubscriptionServiceInfo();

   void setSubscriptionServiceInfo(SubscriptionServiceInfo subscriptionServiceInfo);
}
