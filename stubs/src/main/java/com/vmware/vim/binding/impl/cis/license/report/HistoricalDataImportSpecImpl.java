// Stand-in for the licence API binding data object class com.vmware.vim.binding.impl.cis.license.report.HistoricalDataImportSpecImpl (outside code).
package com.vmware.vim.binding.impl.cis.license.report;

import com.vmware.vim.binding.cis.license.report.HistoricalData;
import com.vmware.vim.binding.cis.license.report.HistoricalDataImportSpec;

public class HistoricalDataImportSpecImpl implements HistoricalDataImportSpec {
   private static final long serialVersionUID = 1L;

   private HistoricalData _data;

   public HistoricalDataImportSpecImpl(HistoricalData data) {
      _data = data;
   }

   @Override
   public HistoricalData getData() {
      return _data;
   }
}
