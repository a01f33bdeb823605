/*
 * Checks license report helpers on a small CSV payload: a built report carries the data compressed
 * and it decompresses back unchanged, and reading an inactive licenses report decompresses its
 * data. A report with no data yields null. Decoding these CSV bytes as license metadata yields
 * null for both versions tried.
 */
package com.vmware.cis.license.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.vmware.cis.license.common.misc.ZipUtil;
import com.vmware.vim.binding.cis.license.management.MyVMwareLicenseReport;
import com.vmware.vim.binding.impl.cis.license.management.InactiveLicensesReportImpl;
import com.vmware.vim.binding.impl.vmodl.BinaryImpl;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class MyVMwareUtilTest {

   @Test
   void reportsTravelCompressedAndUnreadableMetadataGivesNull() throws Exception {
      byte[] csv = "Key,Product,Quantity\nAAAAA-BBBBB,vSphere,16\n".getBytes(StandardCharsets.UTF_8);

      MyVMwareLicenseReport report = MyVMwareUtil.buildMyVMwareLicenseReport(csv);
      assertArrayEquals(csv, ZipUtil.decompressData(report.getData().asArray()));
      assertArrayEquals(csv, MyVMwareUtil.getInactiveLicensesReportContent(
            new InactiveLicensesReportImpl(new BinaryImpl(ZipUtil.compressData(csv)))));
      assertNull(MyVMwareUtil.getInactiveLicensesReportContent(new InactiveLicensesReportImpl(null)));

      // The CSV is not license metadata, so decoding gives null rather than throwing.
      assertNull(MyVMwareUtil.decodeLicenseMetadata(csv, "dev"));
      assertNull(MyVMwareUtil.decodeLicenseMetadata(csv, "2.0"));
   }
}
