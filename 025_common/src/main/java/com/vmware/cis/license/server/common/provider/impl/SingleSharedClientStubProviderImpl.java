package com.vmware.cis.license.server.common.provider.impl;

import com.vmware.cis.license.server.common.pool.SingleSharedObjectPool;
import com.vmware.cis.license.server.common.provider.ClientStubProviderObjectFactory;

import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.PoolableObjectFactory;

/**
 * An implementation of {@link ClientStubProvider} basd on a {@link PoolableClientStubProviderImpl}.
 * The extension differs from the base class only in a sense that the clients use only one shared
 * instance of the client stub associated with a context.
 * 
 */
public class SingleSharedClientStubProviderImpl<C, S> extends PoolableClientStubProviderImpl<C, S> {

   public SingleSharedClientStubProviderImpl(ClientStubProviderObjectFactory<C, S> objectFactory) {
      super(objectFactory);
   }

   /**
    * Creates a pool that hands out a single shared client stub instance, validated on each borrow.
    */
   @Override
   protected ObjectPool<C> createClientStubPool(PoolableObjectFactory<C> poolableObjectFactory) {
      // With the true flag, the shared stub is validated on each borrow and replaced if the check
      // fails. The base class eviction settings are never applied to this pool.
      return new SingleSharedObjectPool<C>(poolableObjectFactory, true);
   }

}
