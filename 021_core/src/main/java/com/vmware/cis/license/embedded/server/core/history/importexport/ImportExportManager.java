package com.vmware.cis.license.embedded.server.core.history.importexport;

import com.vmware.vim.binding.cis.license.report.HistoricalData;
import com.vmware.vim.binding.cis.license.report.HistoricalDataExportSpec;
import com.vmware.vim.binding.cis.license.report.HistoricalDataImportSpec;

/**
 * Manager for export/import operations on historical data objects.
 */
public interface ImportExportManager {
   /**
    * Exports historical data of the last five years.
    *
    * @param exportSpec
    *           Historical export spec.
    * @return span of historical content stored and ready for import
    * @throws ImportExportException
    *            when export fails
    */
   public HistoricalData exportHistoricalData(HistoricalDataExportSpec exportSpec)
      throws ImportExportException;

   /**
    * Reads {@link HistoricalData} from import spec and stores the deserialized
    * historical snapshots. Snapshots which cannot be stored are skipped.
    *
    * @param importSpec
    *           Historical import spec.
    * @throws ImportExportException
    *            when import fails
    */
   public void importHistoricalData(HistoricalDataImportSpec importSpec)
      throws ImportExportException;
}
