package com.vmware.cis.license.common.misc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Null-safe checks and small helpers shared by the license service code.
 */
public class Util {

   public static boolean isNullOrEmpty(String value) {
      return value == null || value.isEmpty();
   }

   public static boolean isNullOrEmpty(Object[] array) {
      return array == null || array.length == 0;
   }

   public static boolean isNullOrEmpty(Collection<?> collection) {
      return collection == null || collection.isEmpty();
   }

   public static boolean isNullOrEmpty(Map<?, ?> map) {
      return map == null || map.isEmpty();
   }

   /**
    * True for null, "" and a string of whitespace only.
    */
   public static boolean isTrimNullOrEmpty(String value) {
      return value == null || value.trim().isEmpty();
   }

   public static String emptyForNull(String value) {
      return value == null ? "" : value;
   }

   public static String nullForEmpty(String value) {
      return isNullOrEmpty(value) ? null : value;
   }

   /**
    * Returns obj; a null obj throws IllegalArgumentException with the given message.
    */
   public static <T> T requireNonNull(T obj, String message) {
      if (obj == null) {
         throw new IllegalArgumentException(message);
      }
      return obj;
   }

   /**
    * True when both are null or both are equal.
    */
   public static boolean areEqualOrNull(Object first, Object second) {
      return first == null ? second == null : first.equals(second);
   }

   public static boolean isEqualOrNull(Object first, Object second) {
      return areEqualOrNull(first, second);
   }

   public static boolean isNotNullAndNegative(Integer value) {
      return value != null && value < 0;
   }

   public static boolean isNotNullAndNotPositive(Integer value) {
      return value != null && value <= 0;
   }

   /**
    * Returns a new map holding the first maxSize entries of map, in its iteration order.
    */
   public static <K, V> Map<K, V> getSubsetFromMap(Map<K, V> map, int maxSize) {
      Map<K, V> subset = new LinkedHashMap<K, V>();
      for (Map.Entry<K, V> entry : map.entrySet()) {
         if (subset.size() >= maxSize) {
            break;
         }
         subset.put(entry.getKey(), entry.getValue());
      }
      return subset;
   }

   /**
    * Copies everything left in the input to the output. Neither stream is closed.
    */
   public static void copy(InputStream input, OutputStream output) throws IOException {
      byte[] buffer = new byte[8192];
      int read;
      while ((read = input.read(buffer)) != -1) {
         output.write(buffer, 0, read);
      }
   }
}
