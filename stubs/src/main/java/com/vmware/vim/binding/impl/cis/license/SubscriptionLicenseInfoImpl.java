// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.SubscriptionLicenseInfoImpl (outside code).
package com.vmware.vim.binding.impl.cis.license;

import com.vmware.vim.binding.cis.license.EntitlementAccountInfo;
import com.vmware.vim.binding.cis.license.SubscriptionLicenseInfo;
import com.vmware.vim.binding.cis.license.SubscriptionServiceInfo;

public class SubscriptionLicenseInfoImpl extends LicenseInfoImpl implements SubscriptionLicenseInfo {
   private static final long serialVersionUID = 1L;

   private EntitlementAccountInfo _entitlementAccountInfo;
   private SubscriptionServiceInfo _subscriptionServiceInfo;

   public SubscriptionLicenseInfoImpl() {
   }

   @Override
   public EntitlementAccountInfo getEntitlementAccountInfo() {
      return _entitlementAccountInfo;
   }

   @Override
   public void setEntitlementAccountInfo(EntitlementAccountInfo entitlementAccountInfo) {
      _entitlementAccountInfo = entitlementAccountInfo;
   }

   @Override
   public SubscriptionServiceInfo getSubscriptionServiceInfo() {
      return _subscriptionServiceInfo;
   }

   @Override
   public void setSubscriptionServiceInfo(SubscriptionServiceInfo subscriptionServiceInfo) {
      _subscriptionServiceInfo = subscriptionServiceInfo;
   }
}
