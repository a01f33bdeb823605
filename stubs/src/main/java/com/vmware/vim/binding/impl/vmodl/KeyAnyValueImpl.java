// Stand-in for the vmodl binding data object class com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl (outside code).
package com.vmware.vim.binding.impl.vmodl;

import com.vmware.vim.binding.vmodl.KeyAnyValue;

public class KeyAnyValueImpl implements KeyAnyValue {
   private String _key;
   private Object _value;

   public KeyAnyValueImpl() {
   }

   public KeyAnyValueImpl(String key, Object value) {
      _key = key;
      _value = value;
   }

   @Override
   public String getKey() {
      return _key;
   }

   @Override
   public void setKey(String key) {
      _key = key;
   }

   @Override
   public Object getValue() {
      return _value;
   }

   @Override
   public void setValue(Object value) {
      _value = value;
   }
}
