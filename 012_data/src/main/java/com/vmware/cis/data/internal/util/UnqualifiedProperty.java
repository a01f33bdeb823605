package com.vmware.cis.data.internal.util;

/**
 * Helpers for property names without a model ("config/name").
 */
public final class UnqualifiedProperty {

   private UnqualifiedProperty() {
   }

   /**
    * @return the first segment of the property path: "config" for
    *         "config/name".
    */
   public static String getRootProperty(String property) {
      int separator = property.indexOf('/');
      return separator < 0 ? property : property.substring(0, separator);
   }
}
