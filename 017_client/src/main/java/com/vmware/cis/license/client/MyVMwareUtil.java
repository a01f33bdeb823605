package com.vmware.cis.license.client;

import com.vmware.cis.license.common.domain.myvmware.LicenseMetadataUtil;
import com.vmware.cis.license.common.domain.myvmware.LicenseReportUtil;
import com.vmware.cis.license.common.serialization.DeserializeException;
import com.vmware.vim.binding.cis.license.management.InactiveLicensesReport;
import com.vmware.vim.binding.cis.license.management.MyVMwareLicenseReport;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import java.io.IOException;

/**
 *  Utility class for the license related information returned by MyVMware.
 */
public class MyVMwareUtil {

   /**
    * Build a MyVMwareLicenseReport using the input data.
    * @param reportByteArray The byte array contains the MyVMwareLicenseReport.
    * @throws IOException in case of invalid data
    */
   public static MyVMwareLicenseReport buildMyVMwareLicenseReport(byte[] reportByteArray) throws IOException {
      // Any IOException from the library for invalid bytes passes to the caller unchanged.
      MyVMwareLicenseReport report = LicenseReportUtil.buildMyVMwareLicenseReport(reportByteArray);
      return report;
   }

   /**
    * Decode the MyVMware format encoded metadata.
    * Returns null if the metadata cannot be deserialized.
    * @param encodedMetadata encoded metadata
    * @param version The version of the metadata.
    */
   public static KeyAnyValue[] decodeLicenseMetadata(
         byte[] encodedMetadata, 
         String version)
   {
      // Starts as null so that a DeserializeException returns null instead of failing the call.
      // Callers must check for null. Only DeserializeException is caught, so any other exception
      // still reaches the caller.
      KeyAnyValue[] result = null;
      try {
         result = 
            LicenseMetadataUtil.decodeLicenseMetadata(
               encodedMetadata, version);
      } catch (DeserializeException e) {
         // ignore the exception.
      }
      return result;
   }

   /**
    * Returns the file content of user-friendly human-readable inactive licenses report
    * @throws IOException
    */
   public static byte[] getInactiveLicensesReportContent(InactiveLicensesReport report)
         throws IOException {

      // A missing report or missing data returns null, not an empty array, and the library is
      // never called.
      if (report == null || report.getData() == null) {
         return null;
      }

      byte[] content = LicenseReportUtil.getInactiveLicensesReportContent(report);
      return content;
   }
}
