package com.vmware.cis.license.common.misc;

import java.nio.charset.StandardCharsets;

public class Base64Util {

   /**
    * Decodes Base64 text into the UTF-8 string it encodes. Null gives null.
    */
   public static String decodeString(String encoded) {
      if (encoded == null) {
         return null;
      }
      return new String(CodecUtil.decodeBase64(encoded), StandardCharsets.UTF_8);
   }
}
