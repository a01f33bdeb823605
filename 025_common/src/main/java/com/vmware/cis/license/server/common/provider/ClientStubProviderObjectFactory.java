package com.vmware.cis.license.server.common.provider;

/**
 * An interface defining methods by which instances of client stub can be created and destroyed. Each of the methods are
 * expected to not cache resources of the provided objects upon returning them.  For instances, implementers should not
 * assume that a client stub object will be returned long after it was borrowed.  Implementers should also expect the
 * possibiity of concurrent access from multiple threads which is due to a client calling borrowStub() multiple times
 * and then returning them possibly at a different time
 * 
 */
public interface ClientStubProviderObjectFactory<C, S> {
   /**
    * Create a client stub instances using the provided context.
    * 
    * @param context, The context which is solely passed in to the factory and not used for any other reasons.
    * @return The newly created client stub instance with the provided context. The instance
    *         is expected to not use the provided context after the method returns.
    */
   C makeObject(S context) throws ClientStubProviderException;
   /**
    * Destroy the client stub instance.
    * @param obj, The client stub instance to be destroyed
    */
   void destroyObject(C obj) throws ClientStubProviderException;

   /**
    * Check if the client stub instance is still valid.
    * 
    * @param obj, The client stub instance to be checked
    * @return true, If the instance is still valid. False, otherwise.
    */
   boolean validateObject(C obj);

}
