// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.report.DumpResultImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.report;

import com.vmware.vim.binding.cis.license.report.DumpResult;

public class DumpResultImpl implements DumpResult {
   private static final long serialVersionUID = 1L;

   private byte[] _dump;

   public DumpResultImpl() {
   }

   @Override
   public byte[] getDump() {
      return _dump;
   }

   @Override
   public void setDump(byte[] dump) {
      _dump = dump;
   }
}
