// Stand-in for the vmomi runtime log helper com.vmware.vim.vmomi.core.util.SHA1HashGenerator (outside code).
package com.vmware.vim.vmomi.core.util;

/** Hashes secrets such as session cookies so that logs can tell them apart without showing them. */
public final class SHA1HashGenerator {
   private SHA1HashGenerator() {
   }

   public static String generateTruncated(String value) {
      return HashGenerator.generateTruncated(value);
   }
}
