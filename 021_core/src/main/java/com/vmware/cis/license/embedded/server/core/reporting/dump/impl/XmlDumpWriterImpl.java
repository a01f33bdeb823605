/*
 * Produces an XML license usage report. start prints the XML declaration, a blank line, the
 * opening licenseUsageReport tag and a heading element with the generation time, the period, and
 * the selected and other vCenter Servers. update adds one assignmentSnapshot element per dump
 * entry, and finish closes the root element before handing over to the base class. writeSignature
 * adds the signature as an XML comment. Output goes through the base class PrintWriter, flushed
 * after each step, and the later pieces start with their own newline, so the root close ends
 * without one.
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
 * Writes license usage dumps in XML format.
 */
public class XmlDumpWriterImpl extends BaseDumpWriterImpl {

   // @formatter:off
   private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
   private static final String LICENSE_USAGE_XML_ROOT_OPEN = "<licenseUsageReport>";
   private static final String LICENSE_USAGE_XML_ROOT_CLOSE = "</licenseUsageReport>";
   /**
    * Slot 4 takes the concatenated selected-server vc lines, and slot 5 takes the otherVcServers
    * block or an empty string. Both already end in newlines, so the closing tags start on their
    * own lines. Indentation is three spaces per nesting level.
    */
   private static final String HEADING_XML_FORMAT =
       "   <heading title=\"VMware vCenter Server License Usage Report\">\n"
     + "      <generatedAt>%1$s</generatedAt>\n"
     + "      <periodStart>%2$s</periodStart>\n"
     + "      <periodEnd>%3$s</periodEnd>\n"
     + "      <generatedForVcServers>\n"
     + "%4$s"
     + "      </generatedForVcServers>\n"
     + "%5$s"
     + "   </heading>";
   /**
    * Inserted only when at least one other server exists, so the element is left out rather than
    * written empty.
    */
   private static final String OTHER_VC_SERVERS_XML_FORMAT =
       "      <otherVcServers>\n"
     + "%s"
     + "      </otherVcServers>\n";
   /**
    * The ten slots follow the same order as the columns of the CSV report.
    */
   private static final String LICENSE_ASSIGNMENT_XML_FORMAT =
       "   <assignmentSnapshot>\n"
     + "      <licenseKey>%1$s</licenseKey>\n"
     + "      <productEdition>%2$s</productEdition>\n"
     + "      <costUnit>%3$s</costUnit>\n"
     + "      <licenseKeyExpiration>%4$s</licenseKeyExpiration>\n"
     + "      <assetId>%5$s</assetId>\n"
     + "      <assetBuildVersion>%6$s</assetBuildVersion>\n"
     + "      <usage>%7$s</usage>\n"
     + "      <capacity>%8$s</capacity>\n"
     + "      <vCenterServers>%9$s</vCenterServers>\n"
     + "      <timestamp>%10$s</timestamp>\n"
     + "   </assignmentSnapshot>";
   /**
    * A self-closing element at the third nesting level. The trailing newline lets entries be
    * concatenated straight into the heading.
    */
   private static final String VC_XML_FORMAT =
       "         <vc index=\"%1$s\" id=\"%2$s\"/>\n";
   /**
    * Written as a comment, so the signature adds no element to the document.
    */
   private static final String SIGNATURE_XML_FORMAT =
       "<!--Signature: %s-->";
   // @formatter:on

   /**
    * Constructs a XmlDumpWriterImpl instance.
    */
   public XmlDumpWriterImpl(
         Date periodStart,
         Date periodEnd,
         String[] vcIds,
         String[] allVcsInDump,
         DumpSigner dumpSigner,
         OutputStream dumpOutput) {
      super(periodStart, periodEnd, vcIds, allVcsInDump, dumpSigner, dumpOutput);
   }

   @Override
   public void start() {
      PrintWriter pw = getPrintWriter();
      Date generatedAt = new Date();
      pw.print(XML_DECLARATION);
      pw.print("\n");
      pw.print("\n");
      pw.print(LICENSE_USAGE_XML_ROOT_OPEN);
      String generatedForVcServersString = "";
      {
         StringBuffer generatedForVcServersStringBuffer = new StringBuffer();
         for (String vcId : _selectedVcs) {
            generatedForVcServersStringBuffer.append(String.format(VC_XML_FORMAT,
                  getVcIdPositionString(vcId), vcId));
         }
         generatedForVcServersString = generatedForVcServersStringBuffer.toString();
      }
      String otherVcServersString = "";
      {
         StringBuffer otherVcServersStringBuffer = new StringBuffer();
         for (String otherVcId : _otherVcs) {
            otherVcServersStringBuffer.append(String.format(VC_XML_FORMAT,
                  getVcIdPositionString(otherVcId), otherVcId));
         }
         // An empty buffer means there are no other servers, and the fifth heading slot stays
         // empty.
         if (otherVcServersStringBuffer.length() > 0) {
            otherVcServersString =
                  String.format(OTHER_VC_SERVERS_XML_FORMAT, otherVcServersStringBuffer.toString());
         }
      }
      String heading = String.format(HEADING_XML_FORMAT, getDateString(generatedAt),
            getDateString(_periodStart), getDateString(_periodEnd), generatedForVcServersString,
            otherVcServersString);
      pw.print("\n");
      pw.print(heading);
      pw.flush();
   }

   @Override
   public void update(List<DumpEntry> dumpEntries) {
      PrintWriter pw = getPrintWriter();
      // An empty list prints nothing but still flushes.
      for (DumpEntry dumpEntry : dumpEntries) {
         String line = getXml(dumpEntry);
         pw.print("\n");
         pw.print(line);
      }
      pw.flush();
   }

   /*
    * @see DumpWriter#finish
    */
   @Override
   public void finish() {
      PrintWriter pw = getPrintWriter();
      pw.print("\n");
      pw.print(LICENSE_USAGE_XML_ROOT_CLOSE);
      pw.flush();
      // The root is closed and flushed first, so anything the base class writes afterwards lands
      // after the root element. XML allows comments, such as the signature, in that position, but
      // not further elements.
      super.finish();
   }

   @Override
   protected void writeSignature(String signature) {
      PrintWriter pw = getPrintWriter();
      pw.print("\n");
      pw.print(String.format(SIGNATURE_XML_FORMAT, signature));
      pw.flush();
   }

   private String getXml(DumpEntry dumpEntry) {
      AssignmentDumpSnapshot assignment = dumpEntry.getAssignmentDumpSnapshot();
      LicenseAssetPropertyService.AssetPropertyEntry assetPropertyEntry = dumpEntry.getAssetPropertyEntry();
      // @formatter:off
      long expirationTimestamp = assignment.getExpirationTimestamp();
      // A zero expiration timestamp means no expiration date, and getDateString then receives
      // null.
      Date expirationDate =
            (expirationTimestamp != 0) ? new Date(expirationTimestamp) : null;
      // Text values pass through escapeXml, so markup characters in keys, names or ids appear as
      // entities inside their elements. A missing asset property entry yields an empty
      // assetBuildVersion element, and usage and capacity are formatted as given.
      String result = String.format(
            LICENSE_ASSIGNMENT_XML_FORMAT,
            escapeXml(assignment.getSerialKey()),
            escapeXml(assignment.getProductName()),
            escapeXml(assignment.getCostUnit()),
            escapeXml(getDateString(expirationDate)),
            escapeXml(assignment.getAssetId()),
            assetPropertyEntry != null ?
                  escapeXml(assetPropertyEntry.getValue()) : "",
            assignment.getUsage(),
            assignment.getCapacity(),
            escapeXml(getVcGroupString(assignment)),
            escapeXml(getDateString(new Date(assignment.getTimestamp())))
          );
      // @formatter:on
      return result;
   }

   /**
    * "&" is replaced first. If it were replaced later, it would re-escape the entities just
    * produced, turning "<" into "&amp;lt;". For example, a<b&c becomes a&lt;b&amp;c. Null and
    * empty strings are returned as they are, and String.format prints a null as "null".
    */
   private static String escapeXml(String str) {
      if (!Util.isNullOrEmpty(str)) {
         str = str.replaceAll("&", "&amp;");
         str = str.replaceAll("<", "&lt;");
         str = str.replaceAll(">", "&gt;");
         str = str.replaceAll("\"", "&quot;");
         str = str.replaceAll("\'", "&apos;");
      }
      return str;
   }

}
