package com.vmware.cis.data.internal.util;

/**
 * Recognises the special properties every model has: the model key, the
 * model type and the id of the instance (vCenter) a resource comes from,
 * qualified ("VirtualMachine/@modelKey") or not ("@modelKey").
 */
public final class PropertyUtil {

   public static final String MODEL_KEY = "@modelKey";
   public static final String TYPE = "@type";
   public static final String INSTANCE_UUID = "@instanceUuid";

   private PropertyUtil() {
   }

   public static boolean isModelKey(String property) {
      return is(property, MODEL_KEY);
   }

   public static boolean isType(String property) {
      return is(property, TYPE);
   }

   public static boolean isInstanceUuid(String property) {
      return is(property, INSTANCE_UUID);
   }

   public static boolean isSpecialProperty(String property) {
      return isModelKey(property) || isType(property) || isInstanceUuid(property);
   }

   private static boolean is(String property, String special) {
      return property.equals(special) || property.endsWith("/" + special);
   }
}
