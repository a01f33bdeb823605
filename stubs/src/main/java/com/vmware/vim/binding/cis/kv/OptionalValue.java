// Stand-in for the key value service binding data object com.vmware.vim.binding.cis.kv.OptionalValue (outside code).
package com.vmware.vim.binding.cis.kv;

import com.vmware.vim.binding.vmodl.DynamicData;

/** The value of a key asked for; null if the key has none. */
public class OptionalValue implements DynamicData {
   private static final long serialVersionUID = 1L;
   private Value value;

   public Value getValue() {
      return value;
   }

   public void setValue(Value value) {
      this.value = value;
   }
}
