// Stand-in for the licence checker helper com.vmware.licensecheck.SerialNumChecker (outside code).
package com.vmware.licensecheck;

import java.util.Locale;

public final class SerialNumChecker {

   private static final int GROUP_LENGTH = 5;
   private static final int KEY_LENGTH = 25;

   private SerialNumChecker() {
   }

   /**
    * Writes a key in one form: upper case, and, when it holds 25 letters and digits, as five groups of
    * five joined by '-' (e.g. " abcde fghij-klmno-pqrst-uvwxy" gives "ABCDE-FGHIJ-KLMNO-PQRST-UVWXY").
    * Any other key is only trimmed and upper-cased; null stays null. Formatting checks nothing.
    */
   public static String formatSerial(String serial) {
      if (serial == null) {
         return null;
      }
      String upper = serial.trim().toUpperCase(Locale.ROOT);
      String compact = upper.replaceAll("[\\s-]", "");
      if (compact.length() != KEY_LENGTH || !compact.matches("[A-Z0-9]+")) {
         return upper;
      }
      StringBuilder formatted = new StringBuilder();
      for (int i = 0; i < KEY_LENGTH; i += GROUP_LENGTH) {
         if (i > 0) {
            formatted.append('-');
         }
         formatted.append(compact, i, i + GROUP_LENGTH);
      }
      return formatted.toString();
   }
}
