// Stand-in for the key value service binding data object com.vmware.vim.binding.cis.kv.Change (outside code).
package com.vmware.vim.binding.cis.kv;

import com.vmware.vim.binding.vmodl.DynamicData;

/** A change of a key: a put (with the new value) or a delete. */
public class Change implements DynamicData {
   private static final long serialVersionUID = 1L;
   private String key;
   private Value value;
   private ChangeType changeType;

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

   public ChangeType getChangeType() {
      return changeType;
   }

   public void setChangeType(ChangeType changeType) {
      this.changeType = changeType;
   }

   public enum ChangeType {
      PUT, DELETE
   }

   @Override
   public String toString() {
      return changeType + " " + key;
   }
}
