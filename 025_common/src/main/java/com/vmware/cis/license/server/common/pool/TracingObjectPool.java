package com.vmware.cis.license.server.common.pool;

import com.vmware.cis.license.common.misc.InvalidationCallback;

import java.util.HashSet;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * Generic implementation of {@link ObjectPool} interface that detects leaking objects during invalidation. The pool
 * does not limit the number of objects handed out, but clients are expected to return each borrowed object. Objects are
 * evicted (i.e. destroyed) if they are idling for a long time.
 * 
 */
public class TracingObjectPool<T> extends GenericObjectPool<T> implements InvalidationCallback {

   /**
    * A negative maxActive means no limit. With WHEN_EXHAUSTED_GROW, a borrow creates a new object
    * instead of waiting.
    */
   private static final int UNLIMITED_MAX_ACTIVE = -1;

   /**
    * These track the objects currently handed out and the subset to destroy instead of reuse when
    * they come back. Both are guarded by _lock.
    */
   private final HashSet<T> _borrowedObjects = new HashSet<T>();
   private final HashSet<T> _objectsForEviction = new HashSet<T>();
   private final Object _lock = new Object();

   public TracingObjectPool(PoolableObjectFactory<T> poolableObjectFactory,
         boolean testOnBorrow, boolean testOnReturn) {
      super(
            poolableObjectFactory,
            UNLIMITED_MAX_ACTIVE,
            GenericObjectPool.WHEN_EXHAUSTED_GROW,
            GenericObjectPool.DEFAULT_MAX_WAIT,
            testOnBorrow,
            testOnReturn);
   }

   @Override
   public T borrowObject() throws Exception {
      synchronized (_lock) {
         // The pool never waits on exhaustion, so holding _lock across the borrow does not hold up
         // returns.
         T object = super.borrowObject();
         if (object != null) {
            _borrowedObjects.add(object);
         }
         return object;
      }
   }

   @Override
   public void invalidateObject(T object) throws Exception {
      synchronized (_lock) {
         assert (object != null);
         assert (_borrowedObjects.contains(object));
         _borrowedObjects.remove(object);
         // The isEmpty check skips the lookup in the usual case where nothing is marked.
         if (!_objectsForEviction.isEmpty() && _objectsForEviction.contains(object)) {
            _objectsForEviction.remove(object);
         }
         super.invalidateObject(object);
      }
   }

   @Override
   public void returnObject(T object) throws Exception {
      synchronized (_lock) {
         assert (object != null);
         assert (_borrowedObjects.contains(object));
         _borrowedObjects.remove(object);
         // An object marked during invalidate is destroyed rather than put back in the idle set. A
         // destroy failure is ignored so that the return itself succeeds.
         if (!_objectsForEviction.isEmpty() && _objectsForEviction.contains(object)) {
            _objectsForEviction.remove(object);
            try {
               super.invalidateObject(object);
            } catch (Exception e) {
               // Ignore exceptions when invalidation fails.
            }
         } else {
            super.returnObject(object);
         }
      }
   }

   @Override
   public void close() throws Exception {
      synchronized (_lock) {
         _borrowedObjects.clear();
         _objectsForEviction.clear();
         super.close();
      }
   }

   @Override
   public void invalidate() {
      invalidateObjects();
   }

   /**
    * clear() destroys only idle objects. Objects on loan cannot be touched, so they are marked
    * here and destroyed when returned.
    */
   private void invalidateObjects() {
      synchronized (_lock) {
         // destroy idle objects, marking for destruction all active objects once they are returned.
         clear();
         markObjectsForEviction();
      }
   }

   /**
    * Marks active objects for eviction when they are returned.
    */
   private void markObjectsForEviction() {
      if (!_borrowedObjects.isEmpty()) {
         _objectsForEviction.addAll(_borrowedObjects);
      }
   }
}
