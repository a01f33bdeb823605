package com.vmware.cis.license.server.common.pool;

import com.vmware.cis.license.common.misc.InvalidationCallback;

import org.apache.commons.pool.BaseObjectPool;
import org.apache.commons.pool.PoolableObjectFactory;

/**
 * {@link SingleSharedObjectPool} is a fixed size pool of size 1 with all objects being shared on
 * the same single instance which is kept alive for the duration of its lifetime.
 * 
 */
public class SingleSharedObjectPool<T> extends BaseObjectPool<T> implements InvalidationCallback {

   /** Object factory */
   private final PoolableObjectFactory<T> _poolableObjectFactory;

   /** Shared object */
   private T _sharedObject;

   /** Indicates if each object should be validated before borrow */
   private final boolean _testOnBorrow;

   /** synchronization locker */
   private final Object _lock = new Object();

   /**
    * Constructor.
    * 
    * @param poolableObjectFactory The factory to be used to create the shared object when needed
    * @param validateOnBorrow a flag indicating whether each object should be validated before it is borrowed from the
    *           pool
    */
   public SingleSharedObjectPool(PoolableObjectFactory<T> poolableObjectFactory,
         boolean validateOnBorrow) {
      _poolableObjectFactory = poolableObjectFactory;
      _testOnBorrow = validateOnBorrow;
   }

   /** {@inheritDoc} */
   @Override
   public T borrowObject() throws Exception {
      synchronized (_lock) {
         // Validation runs only when enabled and a cached instance exists. A failed check discards
         // the instance so that a new one is made below.
         if (_testOnBorrow && _sharedObject != null
               && !_poolableObjectFactory.validateObject(_sharedObject)) {
            // A failure while destroying the stale instance is swallowed. The finally still clears
            // the reference, so that instance is never handed out again.
            try {
               _poolableObjectFactory.destroyObject(_sharedObject);
            } catch (Exception e) {
               // ignore errors while cleanup if a previously cached _sharedObject
            } finally {
               _sharedObject = null;
            }
         }

         // If makeObject throws, the field stays null and the next borrow tries again.
         if (_sharedObject == null) {
            _sharedObject = _poolableObjectFactory.makeObject();
         }
         return _sharedObject;
      }
   }

   /** {@inheritDoc} */
   @Override
   public void returnObject(T object) throws Exception {
      // No-op since we have a single shared object.
   }

   /** {@inheritDoc} */
   @Override
   public void invalidateObject(T object) throws Exception {
      // The argument is not used. All borrowers share one instance, so that instance is destroyed
      // and the next borrow makes a fresh one.
      destroyObject();
   }

   /** {@inheritDoc} */
   @Override
   public void close() throws Exception {
      try {
         // super.close runs even if destroying the shared object throws, so the pool always ends
         // up closed.
         destroyObject();
      } finally {
         super.close();
      }
   }

   @Override
   public void invalidate() {
      try {
         invalidateObject();
      } catch (Exception e) {
         // Ignore exceptions while invalidating
      }
   }

   /**
    * Destroys the cached shared object.
    */
   private void invalidateObject() throws Exception {
      destroyObject();
   }

   /**
    * The reference is cleared in finally, so a failed destroy still leaves no cached object, while
    * the exception still reaches the caller.
    */
   private void destroyObject() throws Exception {
      synchronized (_lock) {
         if (_sharedObject != null) {
            try {
               _poolableObjectFactory.destroyObject(_sharedObject);
            } finally {
               _sharedObject = null;
            }
         }
      }
   }

}
