package com.vmware.cis.license.server.common.provider.impl;

import com.vmware.cis.license.server.common.provider.ClientStubProvider;
import com.vmware.cis.license.server.common.provider.ClientStubProviderException;
import com.vmware.cis.license.server.common.provider.ClientStubProviderObjectFactory;

/**
 * An implemenation of {@link ClientStubProvider} that makes a single client stub
 * object with the provided context when {@link ClientStubProvider#borrowStub(Object)} is called and then
 * destroys the client stub using the {@link ClientStubProviderObjectFactory#destroyObject(Object)} when
 * {@link ClientStubProvider#returnStub(Object, Object)} is called
 * 
 */
public class ClientStubProviderImpl<C, S> implements ClientStubProvider<C, S> {

   /**
    * There is no pooling here. Every borrow makes a new stub and every return destroys it, so
    * nothing is shared between calls or threads.
    */
   private final ClientStubProviderObjectFactory<C, S> _objectFactory;

   public ClientStubProviderImpl(ClientStubProviderObjectFactory<C, S> objectFactory) {
      _objectFactory = objectFactory;
   }

   /**
    * Makes a single object with the provided context. Note that this method is
    * not thread-safe. Implementers of this method should also be expecting that
    * this method may be also called by multiple threads at the same time.
    */
   @Override
   public C borrowStub(S context) throws ClientStubProviderException {
      C stub = _objectFactory.makeObject(context);
      return stub;
   }

   /**
    * Destroys a single object. Note that this method is not thread-safe.
    * Implementers of this method should also be expecting that this method may
    * be also called by multiple threads at the same time.
    */
   @Override
   public void returnStub(S context, C stub) throws ClientStubProviderException {
      // The context is not used. Only the stub reaches destroyObject, so a stub must not be used
      // after it is returned.
      _objectFactory.destroyObject(stub);
   }

   /** {@inheritDoc} */
   @Override
   public void destroy() {
      // Nothing to do since no resources for client stubs are being
      // kept around
   }
   
   /**
    * No-op so as not to cache objects
    */
   @Override
   public void invalidate() {
      // Nothing to do since no resources for client stubs are being
      // kept around
   }

}
