// Stand-in for the key value service binding data object com.vmware.vim.binding.cis.kv.Conflict (outside code).
package com.vmware.vim.binding.cis.kv;

import com.vmware.vim.binding.vmodl.DynamicData;

/** A key whose writes conflicted: the value kept and the values that lost. */
public class Conflict implements DynamicData {
   private static final long serialVersionUID = 1L;
   private String key;
   private Value currentValue;
   private OptionalValue[] conflictValues;

   public String getKey() {
      return key;
   }

   public void setKey(String key) {
      this.key = key;
   }

   public Value getCurrentValue() {
      return currentValue;
   }

   public void setCurrentValue(Value currentValue) {
      this.currentValue = currentValue;
   }

   public OptionalValue[] getConflictValues() {
      return conflictValues;
   }

   public void setConflictValues(OptionalValue[] conflictValues) {
      this.conflictValues = conflictValues;
   }
}
