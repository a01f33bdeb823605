package com.vmware.cis.license.common.misc;

/**
 * An immutable pair of values. Two pairs are equal when both sides are equal.
 */
public class Pair<A, B> {

   /**
    * The pair of two nulls, returned where there is no result.
    */
   @SuppressWarnings("rawtypes")
   public static final Pair EMPTY = new Pair<Object, Object>(null, null);

   private final A _first;
   private final B _second;

   public Pair(A first, B second) {
      _first = first;
      _second = second;
   }

   public A getFirst() {
      return _first;
   }

   public B getSecond() {
      return _second;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (!(obj instanceof Pair)) {
         return false;
      }
      Pair<?, ?> other = (Pair<?, ?>) obj;
      return Util.areEqualOrNull(_first, other._first)
            && Util.areEqualOrNull(_second, other._second);
   }

   @Override
   public int hashCode() {
      return 31 * (_first == null ? 0 : _first.hashCode())
            + (_second == null ? 0 : _second.hashCode());
   }

   @Override
   public String toString() {
      return "(" + _first + ", " + _second + ")";
   }
}
