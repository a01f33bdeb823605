// Stand-in for the key value service binding data object com.vmware.vim.binding.cis.kv.Entry (outside code).
package com.vmware.vim.binding.cis.kv;

import com.vmware.vim.binding.vmodl.DynamicData;

/** A key and its value. */
public class Entry implements DynamicData {
   private static final long serialVersionUID = 1L;
   private String key;
   private Value value;

   public String getKey() {
      return key;
   }

   public void setKey(String key) {
      this.key = key;
   }

   public Value getValue() {
      return value;
   }

   public void setValue(Value value) {
      this.value = value;
   }
}
