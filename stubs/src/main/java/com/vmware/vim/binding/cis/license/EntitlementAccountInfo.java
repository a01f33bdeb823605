// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.EntitlementAccountInfo (outside code).
package com.vmware.vim.binding.cis.license;

import com.vmware.vim.binding.vmodl.DynamicData;

/** The entitlement account a subscription belongs to. */
public interface EntitlementAccountInfo extends DynamicData {
   String getNumber();

   void setNumber(String number);
}
