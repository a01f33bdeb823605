package com.vmware.cis.core.util;

import java.util.Arrays;

/**
 * A reference to an object together with the values that key it; equal when the key values are.
 */
public final class CompositeKeyRef<T> {
   private final T _ref;
   private final Object[] _keys;

   public CompositeKeyRef(T ref, Object... keys) {
      _ref = ref;
      _keys = keys;
   }

   public T getRef() {
      return _ref;
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof CompositeKeyRef && Arrays.equals(_keys, ((CompositeKeyRef<?>) o)._keys);
   }

   @Override
   public int hashCode() {
      return Arrays.hashCode(_keys);
   }
}
