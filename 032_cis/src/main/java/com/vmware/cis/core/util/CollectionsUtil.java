package com.vmware.cis.core.util;

import java.util.Collection;

/**
 * Checks on collections.
 */
public final class CollectionsUtil {
   private CollectionsUtil() {
   }

   /**
    * @throws IllegalArgumentException when the collection holds a null element
    */
   public static void checkForContentsNotNull(Collection<?> col) {
      for (Object o : col) {
         if (o == null) {
            throw new IllegalArgumentException("Null element in " + col);
         }
      }
   }
}
