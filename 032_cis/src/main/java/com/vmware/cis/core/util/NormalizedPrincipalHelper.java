package com.vmware.cis.core.util;

/**
 * One form for principal names given either as "name@domain" or as "domain\name".
 */
public final class NormalizedPrincipalHelper {
   private NormalizedPrincipalHelper() {
   }

   /**
    * @return "domain\name" for "name@domain"; any other name unchanged
    */
   public static String getNormalizedPrincipal(String name) {
      int at = name.lastIndexOf('@');
      if (at <= 0 || at == name.length() - 1 || name.indexOf('\\') >= 0) {
         return name;
      }
      return name.substring(at + 1) + "\\" + name.substring(0, at);
   }
}
