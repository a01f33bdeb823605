// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.report.HistoricalDataImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.report;

import com.vmware.vim.binding.cis.license.report.HistoricalData;
import com.vmware.vim.binding.vmodl.Binary;

public class HistoricalDataImpl implements HistoricalData {
   private static final long serialVersionUID = 1L;

   private Binary _binaryData;

   public HistoricalDataImpl(Binary binaryData) {
      _binaryData = binaryData;
   }

   @Override
   public Binary getBinaryData() {
      return _binaryData;
   }
}
