// Stand-in for the vmodl binding data object com.vmware.vim.binding.vmodl.KeyAnyValue (outside code).
package com.vmware.vim.binding.vmodl;

/** A key with a value of any type. */
public interface KeyAnyValue extends DynamicData {
   String getKey();

   void setKey(String key);

   Object getValue();

   void setValue(Object value);
}
