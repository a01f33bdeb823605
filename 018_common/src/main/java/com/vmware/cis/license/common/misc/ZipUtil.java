/*
 * Gzip-compresses and decompresses whole byte arrays in memory, so passing compressData output to
 * decompressData gives back the original bytes.
 */
package com.vmware.cis.license.common.misc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ZipUtil {
   /**
    * Compresses the provided uncompressedData
    */
   public static byte[] compressData(byte[] uncompressedData) throws IOException {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      GZIPOutputStream gzipOutputStream = new GZIPOutputStream(baos);
      try {
         gzipOutputStream.write(uncompressedData);
         gzipOutputStream.flush();
         // finish writes the gzip trailer; taking the bytes before it would yield an incomplete
         // stream.
         gzipOutputStream.finish();
         return baos.toByteArray();
      } finally {
         try {
            // Closing after the result is taken is harmless because the in-memory buffer already
            // holds every byte; close errors are dropped so they cannot hide the result or an
            // earlier exception.
            gzipOutputStream.close();
         } catch(Exception e) {
            // Ignore
         }
      }
   }

   /**
    * Decompresses the provided compressedData
    */
   public static byte[] decompressData(byte[] compressedData) throws IOException {
      GZIPInputStream compressedDataInputStream = null;
      try {
         compressedDataInputStream = new GZIPInputStream(new ByteArrayInputStream(compressedData));
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         Util.copy(compressedDataInputStream, baos);
         return baos.toByteArray();
      } finally {
         // Still null when the GZIPInputStream constructor throws, for example on data lacking a
         // gzip header.
         if(compressedDataInputStream != null) {
            try {
               compressedDataInputStream.close();
            } catch(Exception e) {
               // Ignore
            }
         }
      }
   }

}
