package com.vmware.cis.license.server.common.provider;

import com.vmware.cis.license.common.misc.InvalidationCallback;

/**
 * Provides clients with capability to borrow/return client stub.
 * 
 * <p/> Expectations to implementers:
 * <ul>
 * <li>implement pooling</li>
 * <li>manage endpoint connectivity, creation, and connection time outs</li>
 * </ul>
 */
public interface ClientStubProvider<C, S> extends InvalidationCallback {

   /**
    * This is a null of type Void, passed as the context by providers whose stubs need none.
    * Contexts key a HashMap in PoolableClientStubProviderImpl, which accepts this null key.
    */
   public static final Void NO_CONTEXT = null;

   /**
    * Borrow pool managed client stub.
    * 
    * @param context The context used to create the client stub
    * @throws ClientStubProviderException If the client stub cannot be borrowed
    **/
   C borrowStub(S context) throws ClientStubProviderException;

   /**
    * Return pool managed client stub.
    * 
    * @param context The context used to create the client stub
    * @param stub Configured stub
    * @throws ClientStubProviderException
    **/
   void returnStub(S context, C stub) throws ClientStubProviderException;

   /**
    * Destroys the client stub provider.
    */
   void destroy();
}
