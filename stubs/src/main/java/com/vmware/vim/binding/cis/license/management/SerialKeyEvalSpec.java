// Stand-in for the licence API binding data object com.vmware.vim.binding.cis.license.management.SerialKeyEvalSpec (outside code).
package com.vmware.vim.binding.cis.license.management;

import java.util.Calendar;

public interface SerialKeyEvalSpec extends EvalSpec {
   String getEvalSerialKey();

   void setEvalSerialKey(String evalSerialKey);

   Calendar getExpiry();

   void setExpiry(Calendar expiry);
}
