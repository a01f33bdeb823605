package com.vmware.cis.data.internal.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Set operations over several collections.
 */
public final class SetsUtil {

   private SetsUtil() {
   }

   /**
    * @return the elements present in every collection; empty when there are
    *         no collections.
    */
   public static <T> Set<T> intersect(Collection<? extends Collection<T>> collections) {
      Iterator<? extends Collection<T>> it = collections.iterator();
      if (!it.hasNext()) {
         return new LinkedHashSet<>();
      }
      Set<T> result = new LinkedHashSet<>(it.next());
      while (it.hasNext()) {
         result.retainAll(it.next());
      }
      return result;
   }

   /**
    * @return the elements present in any collection.
    */
   public static <T> Set<T> union(Collection<? extends Collection<T>> collections) {
      Set<T> result = new LinkedHashSet<>();
      for (Collection<T> collection : collections) {
         result.addAll(collection);
      }
      return result;
   }
}
