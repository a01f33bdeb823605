/*
 * Round-trips a repetitive byte array through ZipUtil.compressData and decompressData and expects
 * the same bytes back.
 */
package com.vmware.cis.license.common.misc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ZipUtilTest {

   @Test
   void compressedDataDecompressesToTheOriginalAndOtherBytesAreRefused() throws IOException {
      byte[] data = "licenseUsageReport,licenseUsageReport,licenseUsageReport".getBytes(StandardCharsets.UTF_8);
      byte[] compressed = ZipUtil.compressData(data);

      assertArrayEquals(data, ZipUtil.decompressData(compressed));
      // The raw input is not compressed data, so decoding it must throw IOException.
      assertThrows(IOException.class, () -> ZipUtil.decompressData(data));
   }
}
