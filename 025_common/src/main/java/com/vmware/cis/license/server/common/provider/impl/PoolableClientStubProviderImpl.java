package com.vmware.cis.license.server.common.provider.impl;

import com.vmware.cis.license.common.misc.InvalidationCallback;
import com.vmware.cis.license.server.common.pool.TracingObjectPool;
import com.vmware.cis.license.server.common.provider.ClientStubProvider;
import com.vmware.cis.license.server.common.provider.ClientStubProviderException;
import com.vmware.cis.license.server.common.provider.ClientStubProviderObjectFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * An implementation of {@link ClientStubProvider} that uses a pool to loan out the same client stub object that is
 * associated to the same client context object if the previously loaned out instance is being returned to the pool.
 * 
 */
public class PoolableClientStubProviderImpl<C, S> implements ClientStubProvider<C, S> {

   private final ClientStubProviderObjectFactory<C, S> _objectFactory;
   /**
    * Null means the setting was never given, so new pools keep the GenericObjectPool default. The
    * setters affect only pools created after they are called.
    */
   private Long _timeBetweenEvictionRunsMillis = null;
   private Long _minEvictableIdleTimeMillis = null;
   /**
    * There is one pool per distinct context, compared by equals and hashCode. The map is guarded
    * by this object's monitor in getPool, destroy and invalidate. Pools are never removed from it,
    * even by destroy.
    */
   private final Map<S, ObjectPool<C>> _contextToClientStubObjectPool =
         new HashMap<S, ObjectPool<C>>();

   public PoolableClientStubProviderImpl(ClientStubProviderObjectFactory<C, S> objectFactory) {
      _objectFactory = objectFactory;
   }

   /**
    * Set the time between eviction runs in milliseconds
    * 
    * @param timeBetweenEvictionRunsMillis time between eviction runs in milliseconds
    */
   public void setTimeBetweenEvictionRunsMillis(long timeBetweenEvictionRunsMillis) {
      _timeBetweenEvictionRunsMillis = timeBetweenEvictionRunsMillis;
   }

   /**
    * Set the minimum evictable idle time in milliseconds
    * 
    * @param minEvictableIdleTimeMillis time an object must be idle before it is eligible for
    *           eviction.
    */
   public void setMinEvictableIdleTimeMillis(long minEvictableIdleTimeMillis) {
      _minEvictableIdleTimeMillis = minEvictableIdleTimeMillis;
   }

   /**
    * Loans out the same client stub object that is associated to the same client context object if the previously
    * loaned out instance is being returned to the pool. Note that this method is thread-safe. Implementers of this
    * method should also be expecting that this method may be also called by multiple threads at the same time.
    */
   @Override
   public C borrowStub(S context) throws ClientStubProviderException {
      // Only the pool lookup is synchronized. The borrow runs outside the provider lock, so
      // borrows for different contexts do not block each other.
      ObjectPool<C> pool = getPool(context);
      try {
         return pool.borrowObject();
      } catch (Exception e) {
         throw new ClientStubProviderException(e);
      }
   }

   /**
    * Returns a previously borrowed client stub object to the pool. Note that this method is thread-safe. Implementers
    * of this method should also be expecting that this method may be also called by multiple threads at the same time.
    */
   @Override
   public void returnStub(S context, C stub) throws ClientStubProviderException {
      // Returning under a context not seen before creates a new, empty pool for it before the
      // return is passed on.
      ObjectPool<C> pool = getPool(context);
      try {
         pool.returnObject(stub);
      } catch (Exception e) {
         throw new ClientStubProviderException(e);
      }
   }

   /**
    * Destroy each client stub object in the pools.
    */
   @Override
   public synchronized void destroy() {
      for (ObjectPool<C> pool : _contextToClientStubObjectPool.values()) {
         try {
            // close runs even if clear throws. An exception from either is swallowed so that the
            // remaining pools are still closed.
            try {
               pool.clear();
            } finally {
               pool.close();
            }
         } catch (Exception e) {
            // ignore closing problems
         }
      }
   }

   @Override
   public synchronized void invalidate() {
      for (ObjectPool<C> pool: _contextToClientStubObjectPool.values()) {
         // Only pools implementing InvalidationCallback take part, such as TracingObjectPool and
         // SingleSharedObjectPool. Any other pool is left untouched.
         if (pool instanceof InvalidationCallback) {
            ((InvalidationCallback) pool).invalidate();
         }
      }
   }

   /**
    * Creates an object pool for the given poolable object factory.
    * @param poolableObjectFactory a factory to be used to create the cached objects.
    * @return the newly created pool
    */
   protected ObjectPool<C> createClientStubPool(PoolableObjectFactory<C> poolableObjectFactory) {
      // A stub is validated through the factory before each loan, but not when it comes back.
      // Subclasses override this method to choose a different pool.
      GenericObjectPool<C> pool = new TracingObjectPool<C>(poolableObjectFactory, true, false);
      if (_timeBetweenEvictionRunsMillis != null) {
         pool.setTimeBetweenEvictionRunsMillis(_timeBetweenEvictionRunsMillis);
      }
      if (_minEvictableIdleTimeMillis != null) {
         pool.setMinEvictableIdleTimeMillis(_minEvictableIdleTimeMillis);
      }

      return pool;
   }

   private synchronized ObjectPool<C> getPool(S context) {
      ObjectPool<C> pool = _contextToClientStubObjectPool.get(context);
      if (pool == null) {
         PoolableObjectFactory<C> poolableObjectFactory =
               new ClientStubPoolableObjectFactoryImpl<C, S>(
                     context,
                     _objectFactory);
         pool = createClientStubPool(poolableObjectFactory);
         _contextToClientStubObjectPool.put(context, pool);
      }
      return pool;
   }

   /**
    * Adapts the context-taking factory to the pool's no-argument makeObject by binding one context
    * to each pool.
    */
   private static class ClientStubPoolableObjectFactoryImpl<C, S> extends
         BasePoolableObjectFactory<C> {

      private final S _context;
      private final ClientStubProviderObjectFactory<C, S> _objectFactory;

      public ClientStubPoolableObjectFactoryImpl(S context,
            ClientStubProviderObjectFactory<C, S> objectFactory) {
         _context = context;
         _objectFactory = objectFactory;
      }

      /**
       * Create the client stub instance with the context specified during the creation
       */
      @Override
      public C makeObject() throws Exception {
         C clientStub = _objectFactory.makeObject(_context);
         return clientStub;
      }

      /**
       * Destroy the client stub instance
       */
      @Override
      public void destroyObject(C clientStub) throws Exception {
         _objectFactory.destroyObject(clientStub);
      }

      /**
       * No-op since there is nothing to be done
       */
      @Override
      public void activateObject(C clientStub) throws Exception {
         // nothing
      }

      /**
       * No-op since there is nothing to be done
       */
      @Override
      public void passivateObject(C clientStub) throws Exception {
         // nothing
      }

      @Override
      public boolean validateObject(C clientStub) {
         return _objectFactory.validateObject(clientStub);
      }
   }
}
