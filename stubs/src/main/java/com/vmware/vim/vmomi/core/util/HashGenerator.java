// Stand-in for the vmomi runtime log helper com.vmware.vim.vmomi.core.util.HashGenerator (outside code).
package com.vmware.vim.vmomi.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes secrets such as session ids so that logs can tell them apart without showing them.
 */
public final class HashGenerator {
   private static final int TRUNCATED_LENGTH = 8;

   private HashGenerator() {
   }

   /** The first hex digits of the SHA-256 of the value; "null" for null. */
   public static String generateTruncated(String value) {
      if (value == null) {
         return "null";
      }
      try {
         byte[] digest = MessageDigest.getInstance("SHA-256")
               .digest(value.getBytes(StandardCharsets.UTF_8));
         StringBuilder hex = new StringBuilder();
         for (int i = 0; i < TRUNCATED_LENGTH / 2; i++) {
            hex.append(String.format("%02x", digest[i]));
         }
         return hex.toString();
      } catch (NoSuchAlgorithmException e) {
         throw new IllegalStateException(e);
      }
   }
}
