/*
 * Produces a comma-separated license usage report. start builds and prints a multi-line heading
 * with the generation time, the period, the selected vCenter Servers and any other servers, ending
 * with the column-name row. update then prints one row per dump entry, and writeSignature prints a
 * final signature row. All output goes through the base class PrintWriter, flushed after each
 * step, and the fixed lines are laid out to hold nine commas each.
 */
package com.vmware.cis.license.embedded.server.core.reporting.dump.impl;

import com.vmware.cis.license.common.misc.Util;
import com.vmware.cis.license.embedded.server.core.reporting.data.LicenseAssetPropertyService;
import com.vmware.cis.license.embedded.server.core.reporting.dump.AssignmentDumpSnapshot;
import com.vmware.cis.license.embedded.server.core.reporting.dump.DumpEntry;
import com.vmware.cis.license.embedded.server.core.reporting.dump.DumpSigner;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.List;

/**
 * Writes license usage dumps in CSV format.
 */
public class CsvDumpWriterImpl extends BaseDumpWriterImpl {

   /**
    * Nine separators give ten columns, matching the ten column names in the header row. Heading
    * lines that already contain commas append fewer; for example, the time-period line has three
    * and appends six.
    */
   private static final int commasPerCsvLine = 9;
   /**
    * Returns numberOfCommas commas: 3 gives ",,,", and zero or a negative count gives an empty
    * string.
    */
   private static String generateCommasString(int numberOfCommas) {
      StringBuffer sb = new StringBuffer();
      for (int i = 1; i <= numberOfCommas; i++) {
         sb.append(",");
      }
      return sb.toString();
   }
   /**
    * Must stay above the format strings that use it. It is built by a method call rather than
    * being a constant, so referring to it by simple name before this declaration would not
    * compile.
    */
   private static final String EMPTY_CSV_LINE = generateCommasString(commasPerCsvLine);
   // @formatter:off
   private static final String HEADING_CSV_FORMAT =
       "VMware vCenter Server License Usage Report" + EMPTY_CSV_LINE + "\n"
     + EMPTY_CSV_LINE + "\n"
     + "Generated at:,%1$s" + generateCommasString(8) + "\n"
     + "Time period:,%2$s,-,%3$s" + generateCommasString(6) + "\n"
     + EMPTY_CSV_LINE + "\n"
     + "Generated for the following vCenter Servers:" + EMPTY_CSV_LINE + "\n"
     + "%4$s" + EMPTY_CSV_LINE + "\n"
     + "%5$s"
     + "License Key,Product Edition,Cost Unit,License Key Expiration,"
     + "Asset ID,Asset Build Version,"
     + "Usage,Capacity,vCenter Servers,Timestamp";
   /**
    * start wraps the other-server lines in this only when at least one such server exists, then
    * inserts it directly before the column-name row.
    */
   private static final String OTHER_VC_SERVERS_CSV_FORMAT =
       "Other vCenter Servers included:" + EMPTY_CSV_LINE + "\n"
     + "%1$s" + EMPTY_CSV_LINE
     + "\n";
   /**
    * The position string and id fill the first two columns, followed by eight trailing commas. The
    * newline lets entries be concatenated directly.
    */
   private static final String VC_CSV_FORMAT =
       "%1$s,%2$s"
      + generateCommasString(8)
      + "\n";
   private static final String SIGNATURE_CSV_FORMAT =
       "Signature:,%s"
      + generateCommasString(8);
   // @formatter:on

   /**
    * Constructs a CsvDumpWriterImpl instance.
    */
   public CsvDumpWriterImpl(
         Date periodStart,
         Date periodEnd,
         String[] dumpForVcIds,
         String[] allVcsInDump,
         DumpSigner dumpSigner,
         OutputStream dumpOutput) {
      super(periodStart, periodEnd, dumpForVcIds, allVcsInDump, dumpSigner, dumpOutput);
   }

   @Override
   public void start() {
      Date generatedAt = new Date();
      String generatedForVcServersString = "";
      {
         StringBuffer generatedForVcServersStringBuffer = new StringBuffer();
         for (String vcId : _selectedVcs) {
            generatedForVcServersStringBuffer.append(String.format(VC_CSV_FORMAT,
                  getVcIdPositionString(vcId), vcId));
         }
         generatedForVcServersString = generatedForVcServersStringBuffer.toString();
      }
      String otherVcServersString = "";
      {
         StringBuffer otherVcServersStringBuffer = new StringBuffer();
         for (String otherVcId : _otherVcs) {
            otherVcServersStringBuffer.append(String.format(VC_CSV_FORMAT,
                  getVcIdPositionString(otherVcId), otherVcId));
         }
         // With no other servers, the fifth heading slot stays empty and the column-name row
         // follows the spacer line after the selected servers.
         if (otherVcServersStringBuffer.length() > 0) {
            otherVcServersString =
                  String.format(OTHER_VC_SERVERS_CSV_FORMAT, otherVcServersStringBuffer.toString());
         }
      }
      // The heading ends without a newline; update and writeSignature print one before each row,
      // so no blank line appears between rows.
      String heading = String.format(HEADING_CSV_FORMAT, getDateString(generatedAt),
            getDateString(_periodStart), getDateString(_periodEnd), generatedForVcServersString,
            otherVcServersString);
      PrintWriter pw = getPrintWriter();
      pw.print(heading);
      pw.flush();
   }

   @Override
   public void update(List<DumpEntry> dumpEntries) {
      PrintWriter pw = getPrintWriter();
      for (DumpEntry dumpEntry : dumpEntries) {
         String line = getCsv(dumpEntry);
         pw.print("\n");
         pw.print(line);
      }
      pw.flush();
   }

   @Override
   protected void writeSignature(String signature) {
      PrintWriter pw = getPrintWriter();
      pw.print("\n");
      pw.write(String.format(SIGNATURE_CSV_FORMAT, signature));
      pw.flush();
   }

   private String getCsv(DumpEntry dumpEntry) {
      AssignmentDumpSnapshot assignment = dumpEntry.getAssignmentDumpSnapshot();
      LicenseAssetPropertyService.AssetPropertyEntry assetPropertyEntry = dumpEntry.getAssetPropertyEntry();
      // @formatter:off
      long expirationTimestamp = assignment.getExpirationTimestamp();
      // A zero expiration timestamp is treated as having no expiration date, and getDateString
      // then receives null.
      Date expirationDate =
            (expirationTimestamp != 0) ? new Date(expirationTimestamp) : null;
      StringBuffer result = new StringBuffer();
      // Fields follow the header's column order. A missing asset property entry leaves the
      // build-version column empty.
      result
          .append(assignment.getSerialKey()).append(",")
          .append(escapeCsv(assignment.getProductName())).append(",")
          .append(assignment.getCostUnit()).append(",")
          .append(getDateString(expirationDate)).append(",")
          .append(assignment.getAssetId()).append(",")
          .append(
              assetPropertyEntry != null ?
                  escapeCsv(assetPropertyEntry.getValue()) : "").append(",")
          .append(assignment.getUsage()).append(",")
          .append(assignment.getCapacity()).append(",")
          .append(getVcGroupString(assignment)).append(",")
          .append(getDateString(new Date(assignment.getTimestamp())));
      // @formatter:on
      return result.toString();
   }

   /**
    * Replaces each comma with a semicolon, so "a,b" becomes "a;b" and cannot split into extra
    * columns. Null and empty input come back unchanged.
    */
   private String escapeCsv(String str) {
      if (!Util.isNullOrEmpty(str)) {
         str = str.replaceAll(",", ";");
      }
      return str;
   }

}
