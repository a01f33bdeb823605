// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.SubscriptionServiceInfo (outside code).
package com.vmware.vim.binding.cis.license;

import com.vmware.vim.binding.vmodl.DynamicData;

/** The subscribed service a subscription license is for. */
public interface SubscriptionServiceInfo extends DynamicData {
   String getId();

   void setId(String id);
}
