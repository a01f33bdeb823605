// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.SubscriptionServiceInfoImpl (outside code).
package com.vmware.vim.binding.impl.cis.license;

import com.vmware.vim.binding.cis.license.SubscriptionServiceInfo;

public class SubscriptionServiceInfoImpl implements SubscriptionServiceInfo {
   private static final long serialVersionUID = 1L;

   private String _id;

   public SubscriptionServiceInfoImpl() {
   }

   @Override
   public String getId() {
      return _id;
   }

   @Override
   public void setId(String id) {
      _id = id;
   }
}
