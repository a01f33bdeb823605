// Stand-in for the vmomi runtime utility com.vmware.vim.vmomi.core.util.EqualityUtil (outside code).
package com.vmware.vim.vmomi.core.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/** Value equality of vmodl data objects: same class and equal fields, arrays element by element. */
public final class EqualityUtil {
   private EqualityUtil() {
   }

   public static boolean areEqual(Object a, Object b) {
      if (a == b) {
         return true;
      }
      if (a == null || b == null || a.getClass() != b.getClass()) {
         return false;
      }
      if (a.getClass().isArray()) {
         Object[] x = a instanceof Object[] ? (Object[]) a : null;
         Object[] y = b instanceof Object[] ? (Object[]) b : null;
         if (x == null) {
            return Arrays.deepEquals(new Object[] { a }, new Object[] { b });
         }
         if (x.length != y.length) {
            return false;
         }
         for (int i = 0; i < x.length; i++) {
            if (!areEqual(x[i], y[i])) {
               return false;
            }
         }
         return true;
      }
      if (!a.getClass().getName().startsWith("com.vmware.vim.binding.")) {
         return a.equals(b);
      }
      try {
         for (Class<?> c = a.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
               if (!Modifier.isStatic(f.getModifiers())) {
                  f.setAccessible(true);
                  if (!areEqual(f.get(a), f.get(b))) {
                     return false;
                  }
               }
            }
         }
         return true;
      } catch (IllegalAccessException e) {
         throw new IllegalStateException(e);
      }
   }
}
