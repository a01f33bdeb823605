package com.vmware.cis.data.internal.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Reflection helpers for model classes.
 */
public final class ReflectionUtil {

   private ReflectionUtil() {
   }

   /**
    * @return the field declared by the class itself, null when it has none of
    *         that name.
    */
   public static Field getDeclaredField(Class<?> clazz, String name) {
      try {
         return clazz.getDeclaredField(name);
      } catch (NoSuchFieldException e) {
         return null;
      }
   }

   public static boolean hasDefaultConstructor(Class<?> clazz) {
      try {
         clazz.getDeclaredConstructor();
         return true;
      } catch (NoSuchMethodException e) {
         return false;
      }
   }

   /**
    * Creates an instance with the no-argument constructor, even a non-public
    * one.
    */
   public static <T> T newInstance(Class<T> clazz) {
      try {
         Constructor<T> constructor = clazz.getDeclaredConstructor();
         constructor.setAccessible(true);
         return constructor.newInstance();
      } catch (ReflectiveOperationException e) {
         throw new IllegalArgumentException("Cannot create an instance of " + clazz.getName(), e);
      }
   }

   /**
    * Sets the field, even a non-public one.
    */
   public static void setField(Object target, Field field, Object value) {
      try {
         field.setAccessible(true);
         field.set(target, value);
      } catch (IllegalAccessException e) {
         throw new IllegalArgumentException("Cannot set field " + field.getName(), e);
      }
   }
}
