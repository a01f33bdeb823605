package com.vmware.cis.license.common.misc;

import java.util.Base64;

/**
 * Base64 encoding (standard alphabet, padded, no line breaks).
 */
public class CodecUtil {

   public static String encodeBase64(byte[] data) {
      return Base64.getEncoder().encodeToString(data);
   }

   /**
    * Input that is not Base64 throws IllegalArgumentException.
    */
   public static byte[] decodeBase64(String data) {
      return Base64.getDecoder().decode(data);
   }
}
