// Stand-in for the vmodl binding class com.vmware.vim.binding.impl.vmodl.BinaryImpl (outside code).
package com.vmware.vim.binding.impl.vmodl;

import com.vmware.vim.binding.vmodl.Binary;

public class BinaryImpl implements Binary {
   private final byte[] _data;

   public BinaryImpl(byte[] data) {
      _data = data;
   }

   @Override
   public byte[] asArray() {
      return _data;
   }
}
