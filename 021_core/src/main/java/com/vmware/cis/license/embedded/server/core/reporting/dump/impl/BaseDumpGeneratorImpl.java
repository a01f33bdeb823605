/*
 * Builds a compressed, signed usage dump in memory for a requested period. generateDump opens a
 * zip stream with one entry named by the subclass, collects every VC id seen in the period, and
 * hands a signer and that stream to a subclass-made DumpWriter. The period is then cut into
 * chunks; each chunk's entries are fetched from the history data provider and passed to the writer
 * between its start and finish calls. The zip is finished before its bytes are taken, and every
 * failure leaves as a DumpGeneratorException whose reason comes from createDumpGeneratorException.
 */
package com.vmware.cis.license.embedded.server.core.reporting.dump.impl;

import com.vmware.cis.license.common.misc.DateUtil;
import com.vmware.cis.license.common.misc.DateUtil.Period;
import com.vmware.cis.license.embedded.server.core.reporting.data.LicenseAssetPropertyService.PropertyType;
import com.vmware.cis.license.embedded.server.core.reporting.data.ProductVcGroup;
import com.vmware.cis.license.embedded.server.core.reporting.dump.DumpEntry;
import com.vmware.cis.license.embedded.server.core.reporting.dump.DumpGenerator;
import com.vmware.cis.license.embedded.server.core.reporting.dump.DumpGeneratorException;
import com.vmware.cis.license.embedded.server.core.reporting.dump.DumpGeneratorException.ReasonType;
import com.vmware.cis.license.embedded.server.core.reporting.dump.DumpSigner;
import com.vmware.cis.license.embedded.server.core.reporting.dump.DumpWriter;
import com.vmware.cis.license.embedded.server.core.reporting.historydataprovider.HistoryDataProvider;
import com.vmware.cis.license.embedded.server.core.reporting.historydataprovider.HistoryDataProviderException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  Base class for specific DumpGenerator implementation that provides skeleton of
 *  dump generation.
 *  External data is read with historyDataProvider, and written with DumpWriter
 */
public abstract class BaseDumpGeneratorImpl implements DumpGenerator {

   private static Log LOGGER = LogFactory.getLog(BaseDumpGeneratorImpl.class);

   // Duration for single chunk of data, to be read and written to output (30 days)
   private static final long CHUNK_PERIOD_INTERVAL = 2592000000L;

   /**
    * The single source for both the VC id list and the per-chunk dump entries.
    */
   private final HistoryDataProvider _historyDataProvider;

   public BaseDumpGeneratorImpl(HistoryDataProvider historyDataProvider) {
      _historyDataProvider = historyDataProvider;
   }

   @Override
   public byte[] generateDump(Date periodStart, Date periodEnd) throws DumpGeneratorException {
      ByteArrayOutputStream dumpOutput = new ByteArrayOutputStream();

      // Opened before the try, so a failure here leaves nothing to close; everything the writer
      // prints lands inside this one zip entry.
      ZipOutputStream compressedDumpOutput = createZipOutput(dumpOutput, getDumpFileName());
      try{
         // Collected before the writer exists because the writer numbers VC positions in its
         // constructor from this array.
         String[] allVcsInDump = getAllsGroupsOccuringInDumpForPeriod(periodStart, periodEnd);

         DumpSigner dumpSigner = createDumpSigner();
         DumpWriter dumpWriter = createDumpWriter(periodStart, periodEnd, allVcsInDump, dumpSigner, compressedDumpOutput);

         // Chunking bounds how much history is fetched and held at once; each chunk is written
         // before the next is read.
         List<Period> usagePeriods = DateUtil.chunkPeriod(periodStart, periodEnd, CHUNK_PERIOD_INTERVAL);
         long startTime = System.currentTimeMillis();
         generateDump(usagePeriods, dumpWriter);
         long endTime = System.currentTimeMillis();
         if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Dump generation took: " + (endTime - startTime) + " ms");
         }
         // Must run before toByteArray so the buffer holds a complete archive, including the zip's
         // closing directory.
         finishCompressing(compressedDumpOutput);
         return dumpOutput.toByteArray();
      } finally {
         // Runs on success and failure; close errors are swallowed so they never hide the result
         // or the first exception.
         try {
            compressedDumpOutput.close();
         } catch (IOException e) {
            // ignored
         }
      }
   }

   protected abstract String getDumpFileName();
   protected abstract DumpWriter createDumpWriter(Date periodStart, Date periodEnd, String[] allVcIdsOccuringInDump, DumpSigner dumpSigner, OutputStream dumpOutput);

   /**
    * Reads historical data by splitting overall dump period in the list of smaller chunks. Then each chunk
    * is read by the history data provider, and processed by dump writer.
    */
   private void generateDump(List<Period> usagePeriods, DumpWriter dumpWriter) throws DumpGeneratorException {
      // The writer sees start, one update per chunk in period order, then finish, which is where
      // it signs and writes the signature.
      dumpWriter.start();
      for (Period usagePeriod : usagePeriods) {
         DumpEntry[] dumpeEntries = null;
         try {
            // Only ABT property entries are requested for each chunk's bounds.
            dumpeEntries = _historyDataProvider.getDumpEntiries(
               PropertyType.ABT,
               usagePeriod.start,
               usagePeriod.end
            );
         } catch (HistoryDataProviderException e) {
            if (LOGGER.isErrorEnabled()) {
               LOGGER.error("Cannot obtain license historical data: ", e);
            }
            // Leaving here skips dumpWriter.finish, so a failed dump gets no signature.
            throw createDumpGeneratorException(e);
         }
         dumpWriter.update(Arrays.asList(dumpeEntries));
      }
      dumpWriter.finish();
   }

   private ZipOutputStream createZipOutput(OutputStream dumpOutput, String dumpFileName) throws DumpGeneratorException {
      // The returned stream is already positioned inside the named entry, so callers write content
      // directly.
      ZipOutputStream zipOutputStream = new ZipOutputStream(dumpOutput);
      ZipEntry zipEntry = new ZipEntry(dumpFileName);
      try {
         zipOutputStream.putNextEntry(zipEntry);
      } catch (IOException e) {
         if (LOGGER.isErrorEnabled()) {
            LOGGER.error("Error creating compressed output: ", e);
         }
         throw createDumpGeneratorException(e);
      }
      return zipOutputStream;
   }

   private void finishCompressing(ZipOutputStream zipOutputStream) throws DumpGeneratorException {
      try {
         zipOutputStream.finish();
      } catch (IOException e) {
         if (LOGGER.isErrorEnabled()) {
            LOGGER.error("Error finishing compressing output: ", e);
         }
         throw createDumpGeneratorException(e);
      }
   }

   private DumpSigner createDumpSigner() throws DumpGeneratorException {
      try {
         // The DumpSignerImpl constructor can throw NoSuchAlgorithmException, which becomes a
         // DumpGeneratorException with reason OTHER.
         return new DumpSignerImpl();
      } catch (NoSuchAlgorithmException e) {
         if (LOGGER.isErrorEnabled()) {
            LOGGER.error("Error creating dump signer: ", e);
         }
         throw createDumpGeneratorException(e);
      }
   }

   /**
    * Gets the list of VC ids seen across all assignment entries for the given time period.
    */
   private String[] getAllsGroupsOccuringInDumpForPeriod(Date periodStart, Date periodEnd) throws DumpGeneratorException {
      // A set so a VC in several groups is listed once; its iteration order, not input order,
      // decides the array order and so the VC positions the writer assigns. Example: groups {a, b}
      // and {b, c} give a, b and c once each.
      Set<String> vcSet = new HashSet<String>();
      ProductVcGroup[] productVcGroup = null;
      try {
         productVcGroup = _historyDataProvider.getProductVcGroups(periodStart, periodEnd);
      } catch (HistoryDataProviderException e) {
         if (LOGGER.isErrorEnabled()) {
            LOGGER.error("Error retrieving scope vc ids: ", e);
         }
         throw createDumpGeneratorException(e);
      }

      // A null result from the provider yields an empty array rather than an error.
      if (productVcGroup != null) {
         for (ProductVcGroup productScopeVcId : productVcGroup) {
            String[] vcIds = productScopeVcId.getVcIds();
            vcSet.addAll(Arrays.asList(vcIds));
         }
      }
      return vcSet.toArray(new String[0]);
   }

   private static DumpGeneratorException createDumpGeneratorException(Exception e) {
      // Only a history provider failure marked DATA_TAMPERED keeps that reason; zip, signer and
      // all other failures map to OTHER.
      ReasonType reasonType = ReasonType.OTHER;
      if (e instanceof HistoryDataProviderException) {
         HistoryDataProviderException providerException = (HistoryDataProviderException)e;
         if (providerException.getReasonType() == HistoryDataProviderException.ReasonType.DATA_TAMPERED) {
            reasonType = ReasonType.DATA_TAMPERED;
         }
      }
      DumpGeneratorException exception = new DumpGeneratorException(reasonType, e);
      return exception;
   }
}
