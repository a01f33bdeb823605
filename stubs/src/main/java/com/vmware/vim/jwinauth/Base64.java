// Stand-in for the Windows authentication library class com.vmware.vim.jwinauth.Base64 (outside code).
package com.vmware.vim.jwinauth;

/** Base64 of the SSPI tokens and login headers. */
public final class Base64 {
   private Base64() {
   }

   public static byte[] decode(String base64) {
      return java.util.Base64.getDecoder().decode(base64.trim());
   }

   public static String encode(byte[] bytes) {
      return java.util.Base64.getEncoder().encodeToString(bytes);
   }
}
