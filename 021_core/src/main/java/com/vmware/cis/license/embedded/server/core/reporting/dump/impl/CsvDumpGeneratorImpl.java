/*
 * Produces the CSV dump: the zip entry is named licenseUsageReport.csv and rows are written by
 * CsvDumpWriterImpl.
 */
package com.vmware.cis.license.embedded.server.core.reporting.dump.impl;

import com.vmware.cis.license.embedded.server.core.reporting.dump.DumpGenerator;
import com.vmware.cis.license.embedded.server.core.reporting.dump.DumpSigner;
import com.vmware.cis.license.embedded.server.core.reporting.dump.DumpWriter;
import com.vmware.cis.license.embedded.server.core.reporting.historydataprovider.HistoryDataProvider;

import java.io.OutputStream;
import java.util.Date;

public class CsvDumpGeneratorImpl extends BaseDumpGeneratorImpl implements DumpGenerator {

   private static final String DUMP_FILE_CSV_NAME = "licenseUsageReport.csv";

   public CsvDumpGeneratorImpl(HistoryDataProvider historyDataProvider) {
      super(historyDataProvider);
   }

   @Override
   protected String getDumpFileName() {
      return DUMP_FILE_CSV_NAME;
   }

   @Override
   protected DumpWriter createDumpWriter(Date periodStart, Date periodEnd, String[] allVcIdsOccuringInDump,
         DumpSigner dumpSigner, OutputStream dumpOutput) {
      // The same array is passed as both selected and all VCs, so each VC gets a position in array
      // order and the writer's list of other VCs is empty.
      return new CsvDumpWriterImpl(periodStart, periodEnd, allVcIdsOccuringInDump, allVcIdsOccuringInDump,
            dumpSigner, dumpOutput);
   }
}
