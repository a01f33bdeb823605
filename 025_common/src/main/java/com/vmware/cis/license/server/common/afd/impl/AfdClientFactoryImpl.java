package com.vmware.cis.license.server.common.afd.impl;

import com.vmware.af.VmAfClient;
import com.vmware.cis.license.server.common.afd.AfdClientFactory;

/**
 * Provides a mechanism for creating a VmAfClient by passing it a VMA URL.
 */
public class AfdClientFactoryImpl
      implements
         AfdClientFactory {

   private final String _vmAfServerUrl;

   public AfdClientFactoryImpl(final String vmAfServerUrl) {
      _vmAfServerUrl = vmAfServerUrl;
   }

   @Override
   public VmAfClient createAfdClient() {
      // Builds a new client on every call against the same URL; nothing is cached here.
      return new VmAfClient(_vmAfServerUrl);
   }
}
