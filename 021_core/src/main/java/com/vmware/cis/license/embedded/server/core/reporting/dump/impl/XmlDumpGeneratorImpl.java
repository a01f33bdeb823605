package com.vmware.cis.license.embedded.server.core.reporting.dump.impl;

import com.vmware.cis.license.embedded.server.core.reporting.dump.DumpGenerator;
import com.vmware.cis.license.embedded.server.core.reporting.dump.DumpSigner;
import com.vmware.cis.license.embedded.server.core.reporting.dump.DumpWriter;
import com.vmware.cis.license.embedded.server.core.reporting.historydataprovider.HistoryDataProvider;

import java.io.OutputStream;
import java.util.Date;

/**
 * Dump generator that produces XML dumps.
 * XmlDumpGenerator writes to a single file.
 * It creates a name for the generated file and passes all the information to the object
 * responsible for producing correctly formatted output.
 */
public class XmlDumpGeneratorImpl extends BaseDumpGeneratorImpl implements DumpGenerator {

   /**
    * The name is fixed, so every XML dump gets the same file name.
    */
   private static final String DUMP_FILE_XML_NAME = "licenseUsageReport.xml";

   public XmlDumpGeneratorImpl(HistoryDataProvider historyDataProvider) {
      super(historyDataProvider);
   }

   /**
    * @see BaseDumpGeneratorImpl#getDumpFileName
    */
   @Override
   protected String getDumpFileName() {
      return DUMP_FILE_XML_NAME;
   }

   /**
    * @see BaseDumpGeneratorImpl#createDumpWriter
    */
   @Override
   protected DumpWriter createDumpWriter(
         Date periodStart,
         Date periodEnd,
         String[] allVcIdsOccuringInDump,
         DumpSigner dumpSigner,
         OutputStream dumpOutput)
   {
      // The same array is passed as both the selected servers and all servers in the dump. The
      // dump is therefore written for every vCenter Server that occurs in it.
      return new XmlDumpWriterImpl(periodStart, periodEnd, allVcIdsOccuringInDump,
            allVcIdsOccuringInDump, dumpSigner, dumpOutput);
   }

}
