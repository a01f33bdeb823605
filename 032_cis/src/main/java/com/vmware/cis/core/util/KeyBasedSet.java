package com.vmware.cis.core.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A set that holds one element per key: adding an element whose key is present replaces the
 * element held. Keeps the order elements were first added in.
 */
public class KeyBasedSet<T> extends AbstractSet<T> {
   private final Map<Object, T> _elements = new LinkedHashMap<Object, T>();
   private final GetKey<T> _getKey;
   private boolean _immutable;

   public KeyBasedSet(GetKey<T> getKey) {
      _getKey = getKey;
   }

   /**
    * Makes the set unmodifiable from now on.
    */
   protected void makeImmutable() {
      _immutable = true;
   }

   private void checkMutable() {
      if (_immutable) {
         throw new UnsupportedOperationException("Immutable set");
      }
   }

   @Override
   public boolean add(T element) {
      checkMutable();
      T old = _elements.put(_getKey.key(element), element);
      return old != element;
   }

   @Override
   @SuppressWarnings("unchecked")
   public boolean remove(Object element) {
      checkMutable();
      return _elements.remove(_getKey.key((T) element)) != null;
   }

   /**
    * Removes the element with this key.
    *
    * @return true when there was one
    */
   public boolean removeKey(Object key) {
      checkMutable();
      return _elements.remove(key) != null;
   }

   @Override
   @SuppressWarnings("unchecked")
   public boolean contains(Object element) {
      return _elements.containsKey(_getKey.key((T) element));
   }

   @Override
   public Iterator<T> iterator() {
      final Iterator<T> it = _elements.values().iterator();
      return new Iterator<T>() {
         @Override
         public boolean hasNext() {
            return it.hasNext();
         }

         @Override
         public T next() {
            return it.next();
         }

         @Override
         public void remove() {
            checkMutable();
            it.remove();
         }
      };
   }

   @Override
   public int size() {
      return _elements.size();
   }

   /**
    * The key of an element.
    */
   public interface GetKey<T> {
      Object key(T element);
   }
}
