// Stand-in for the sign-in service client codec com.vmware.vim.sso.client.util.codec.Base64 (outside code).
package com.vmware.vim.sso.client.util.codec;

import java.nio.charset.StandardCharsets;

/**
 * Base64 helpers handing on to java.util.Base64. Decoding skips line breaks and other
 * non-alphabet characters, as in PEM bodies.
 */
public final class Base64 {
   private Base64() {
   }

   public static byte[] decodeBase64(String data) {
      return data == null ? null : java.util.Base64.getMimeDecoder().decode(data);
   }

   public static byte[] decodeBase64(byte[] data) {
      return data == null ? null : decodeBase64(new String(data, StandardCharsets.US_ASCII));
   }

   public static String encodeBase64String(byte[] data) {
      return data == null ? null : java.util.Base64.getEncoder().encodeToString(data);
   }
}
