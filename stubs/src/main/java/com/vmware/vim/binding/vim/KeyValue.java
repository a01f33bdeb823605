// Stand-in for the management server binding data object com.vmware.vim.binding.vim.KeyValue (outside code).
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.DynamicData;

/** A key and a value. */
public class KeyValue implements DynamicData {
   private static final long serialVersionUID = 1L;
   public String key;
   public String value;

   public KeyValue() {
   }

   public KeyValue(String key, String value) {
      this.key = key;
      this.value = value;
   }

   public String getKey() {
      return key;
   }

   public void setKey(String key) {
      this.key = key;
   }

   public String getValue() {
      return value;
   }

   public void setValue(String value) {
      this.value = value;
   }
}
