package com.vmware.cis.core.util;

import com.google.common.base.Predicate;
import com.google.common.collect.Maps;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Unmodifiable copies and views of collections and maps. The map views are live: they show later
 * changes of the map they are built on.
 */
public final class ImmutableUtils {
   private ImmutableUtils() {
   }

   /**
    * @return an unmodifiable copy holding f applied to each element
    */
   public static <F, T> Collection<T> tranformCollection(Collection<? extends F> from,
         TransformFunc<F, T> f) {
      Collection<T> result = new ArrayList<T>(from.size());
      for (F element : from) {
         result.add(f.apply(element));
      }
      return Collections.unmodifiableCollection(result);
   }

   /**
    * @return a view of the entries of the map the predicate accepts
    */
   public static <K, V> Map<K, V> filteredMap(Map<K, V> map, Predicate<Map.Entry<K, V>> predicate) {
      return Collections.unmodifiableMap(Maps.filterEntries(map, predicate));
   }

   /**
    * @return a view of the map with f applied to each value
    */
   public static <K, V1, V2> Map<K, V2> transformValueMap(Map<K, V1> map,
         final TransformFunc<V1, V2> f) {
      return Collections.unmodifiableMap(Maps.transformValues(map,
            new com.google.common.base.Function<V1, V2>() {
               @Override
               public V2 apply(V1 value) {
                  return f.apply(value);
               }
            }));
   }

   /**
    * @return a view of the map with each entry turned by f.to; keys are looked up through f.from
    */
   public static <K1, V1, K2, V2> Map<K2, V2> transformMap(final Map<K1, V1> map,
         final TransformEntryFunc<K1, V1, K2, V2> f) {
      return new AbstractMap<K2, V2>() {
         @Override
         public Set<Map.Entry<K2, V2>> entrySet() {
            return new AbstractSet<Map.Entry<K2, V2>>() {
               @Override
               public Iterator<Map.Entry<K2, V2>> iterator() {
                  final Iterator<Map.Entry<K1, V1>> it = map.entrySet().iterator();
                  return new Iterator<Map.Entry<K2, V2>>() {
                     @Override
                     public boolean hasNext() {
                        return it.hasNext();
                     }

                     @Override
                     public Map.Entry<K2, V2> next() {
                        Map.Entry<K1, V1> e = it.next();
                        return f.to(e.getKey(), e.getValue());
                     }
                  };
               }

               @Override
               public int size() {
                  return map.size();
               }
            };
         }

         @Override
         public boolean containsKey(Object key) {
            return map.containsKey(f.from(key, null).getKey());
         }

         @Override
         public V2 get(Object key) {
            K1 k1 = f.from(key, null).getKey();
            V1 value = map.get(k1);
            if (value == null && !map.containsKey(k1)) {
               return null;
            }
            return f.to(k1, value).getValue();
         }
      };
   }

   /**
    * Turns one value into another.
    */
   public interface TransformFunc<F, T> {
      T apply(F from);
   }

   /**
    * Turns a (K1, V1) entry into a (K2, V2) entry (to) and back (from).
    */
   public interface TransformEntryFunc<K1, V1, K2, V2> {
      Map.Entry<K2, V2> to(Object key, Object value);

      Map.Entry<K1, V1> from(Object key, Object value);
   }

   /**
    * An unmodifiable map entry.
    */
   public static final class ImmutableMapKey<K, V> extends AbstractMap.SimpleImmutableEntry<K, V> {
      private static final long serialVersionUID = 1L;

      public ImmutableMapKey(K key, V value) {
         super(key, value);
      }
   }
}
