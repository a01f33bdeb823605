/*
 * Wraps raw license report bytes into a MyVMwareLicenseReport and reads the bytes back out of an
 * InactiveLicensesReport, with ZipUtil applied in between. Each single-argument method calls its
 * two-argument form with a default of true. By default, reports are therefore compressed when
 * built and decompressed when read.
 */
package com.vmware.cis.license.common.domain.myvmware;

import com.vmware.cis.license.common.misc.ZipUtil;
import com.vmware.vim.binding.cis.license.management.InactiveLicensesReport;
import com.vmware.vim.binding.cis.license.management.MyVMwareLicenseReport;
import com.vmware.vim.binding.impl.cis.license.management.MyVMwareLicenseReportImpl;
import com.vmware.vim.binding.impl.vmodl.BinaryImpl;

import java.io.IOException;

public class LicenseReportUtil
{
   private static final boolean DEFAULT_SHOULD_COMPRESS_REPORT = true;
   private static final boolean DEFAULT_SHOULD_DECOMPRESS_INACTIVE_REPORT = true;
   
   public static MyVMwareLicenseReport buildMyVMwareLicenseReport(byte[] reportByteArray) throws IOException
   {
      return buildMyVMwareLicenseReport(reportByteArray, DEFAULT_SHOULD_COMPRESS_REPORT);
   }
   
   /**
    * When shouldCompressReport is false, the input array itself is wrapped in BinaryImpl with no
    * copy made here. An IOException from compression propagates.
    */
   public static MyVMwareLicenseReport buildMyVMwareLicenseReport(byte[] reportByteArray, boolean shouldCompressReport) throws IOException
   {      
      if(shouldCompressReport) {
         reportByteArray = ZipUtil.compressData(reportByteArray);
      }
      
      return new MyVMwareLicenseReportImpl(new BinaryImpl(reportByteArray));
   }
   
   public static byte[] getInactiveLicensesReportContent(InactiveLicensesReport inactiveLicensesReport) throws IOException
   {
      return getInactiveLicensesReportContent(inactiveLicensesReport, DEFAULT_SHOULD_DECOMPRESS_INACTIVE_REPORT);
   }
   
   public static byte[] getInactiveLicensesReportContent(InactiveLicensesReport inactiveLicensesReport, boolean shouldDecompress) throws IOException
   {
      // Passing false returns the bytes from getData().asArray() unchanged.
      byte[] result = inactiveLicensesReport.getData().asArray();
      
      if(shouldDecompress) {
         result = ZipUtil.decompressData(result);
      }
      
      return result;
   }
}
