// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.EvalUpdateSpecImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.EvalUpdateSpec;

import java.util.Calendar;

public class EvalUpdateSpecImpl implements EvalUpdateSpec {
   private Calendar _expiry;

   @Override
   public Calendar getExpiry() {
      return _expiry;
   }

   @Override
   public void setExpiry(Calendar expiry) {
      _expiry = expiry;
   }
}
