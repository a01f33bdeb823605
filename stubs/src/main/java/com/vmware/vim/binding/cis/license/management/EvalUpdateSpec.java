// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.EvalUpdateSpec (outside code).
package com.vmware.vim.binding.cis.license.management;

import com.vmware.vim.binding.vmodl.DynamicData;

import java.util.Calendar;

public interface EvalUpdateSpec extends DynamicData {
   Calendar getExpiry();

   void setExpiry(Calendar expiry);
}
