// Stand-in for the management server binding data object com.vmware.vim.binding.vim.option.OptionValue (outside code).
package com.vmware.vim.binding.vim.option;

import com.vmware.vim.binding.vmodl.DynamicData;

/** A setting: its key and value. */
public class OptionValue implements DynamicData {
   private static final long serialVersionUID = 1L;
   public String key;
   public Object value;

   public String getKey() {
      return key;
   }

   public void setKey(String key) {
      this.key = key;
   }

   public Object getValue() {
      return value;
   }

   public void setValue(Object value) {
      this.value = value;
   }
}
