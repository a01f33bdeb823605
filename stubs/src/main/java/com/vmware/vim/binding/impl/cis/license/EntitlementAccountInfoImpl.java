// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.EntitlementAccountInfoImpl (outside code).
package com.vmware.vim.binding.impl.cis.license;

import com.vmware.vim.binding.cis.license.EntitlementAccountInfo;

public class EntitlementAccountInfoImpl implements EntitlementAccountInfo {
   private static final long serialVersionUID = 1L;

   private String _number;

   public EntitlementAccountInfoImpl() {
   }

   @Override
   public String getNumber() {
      return _number;
   }

   @Override
   public void setNumber(String number) {
      _number = number;
   }
}
