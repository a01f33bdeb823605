package com.vmware.cis.license.server.common.afd.impl;

import com.vmware.af.VmAfClient;
import com.vmware.cis.license.server.common.afd.AfdClientFactory;

/**
 * Provides a mechanism for creating and caching VmAfClient.
 */
public class CacheAfdClientFactoryImpl
      implements
         AfdClientFactory {
   
   private final AfdClientFactory _afdClientFactory;
   
   // The actual VmAfClient which is cached.
   private VmAfClient _vmAfClient;
   // Synchronizes access to VMA\MAD client to prevent multiple threads
   // from creating more than one object.
   private final Object _vmAfClientLock = new Object();
   
   /**
    * Creates a new instance.
    * 
    * @param afdClientFactory
    *       the factory used to create instances of VmAfClient objects
    */
   public CacheAfdClientFactoryImpl(final AfdClientFactory afdClientFactory) {
      _afdClientFactory = afdClientFactory;
   }


   /**
    * If CacheAfdClientFactoryImpl was not yet initialized  - 
    * a new instance of VmAfClient is cached.
    * Otherwise the cached VmAfClient is returned.
    */
   @Override
   public VmAfClient createAfdClient() {
      // The check and the create share one lock, so threads racing on the first call all get the
      // same client.
      synchronized(_vmAfClientLock) {
         if (_vmAfClient != null) {
            return _vmAfClient;
         }

         // If the delegate throws or returns null, nothing is cached and the next call tries
         // again.
         _vmAfClient = _afdClientFactory.createAfdClient();

         return _vmAfClient;
      }
   }
}
