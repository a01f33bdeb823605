// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.management.SerialKeyEvalSpecImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.management;

import com.vmware.vim.binding.cis.license.management.SerialKeyEvalSpec;

import java.util.Calendar;

public class SerialKeyEvalSpecImpl extends EvalSpecImpl implements SerialKeyEvalSpec {
   private String _evalSerialKey;
   private Calendar _expiry;

   @Override
   public String getEvalSerialKey() {
      return _evalSerialKey;
   }

   @Override
   public void setEvalSerialKey(String evalSerialKey) {
      _evalSerialKey = evalSerialKey;
   }

   @Override
   public Calendar getExpiry() {
      return _expiry;
   }

   @Override
   public void setExpiry(Calendar expiry) {
      _expiry = expiry;
   }
}
