/*
 * Starts a lookup server and points the lookup-location system property at it, then resolves ids
 * in both directions with LookupVcLduResolverImpl. The resolver sits on a single shared lookup
 * client built through AFD. The previous property value is saved first. In the finally block it is
 * restored, or cleared if it was unset, while the client provider is destroyed and the server
 * stopped, so the rest of the JVM sees the original setting.
 */
package com.vmware.cis.license.server.common.vc.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.vmware.af.VmAfClient;
import com.vmware.cis.license.server.common.afd.impl.AfdClientFactoryImpl;
import com.vmware.cis.license.server.common.lookup.LookupClient;
import com.vmware.cis.license.server.common.lookup.impl.AfdLookupClientPoolableObjectFactoryImpl;
import com.vmware.cis.license.server.common.lookup.impl.LookupClientFactoryImpl;
import com.vmware.cis.license.server.common.lookup.impl.LookupServiceInfoProviderImpl;
import com.vmware.cis.license.server.common.provider.impl.SingleSharedClientStubProviderImpl;
import com.vmware.vim.binding.lookup.ServiceRegistration.CreateSpec;
import com.vmware.vim.binding.lookup.ServiceRegistration.ServiceType;
import com.vmware.vim.binding.lookup.version.internal.version4_0;
import com.vmware.vim.lookup.server.LookupServer;

import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;

/**
 * vCenter ids and node (LDU) ids map to each other through the lookup service, whose address
 * comes from AFD (lookup stand-in started on a free port).
 */
public class LookupVcLduResolverImplTest {

   @Test
   public void mapsVcIdAndNodeIdThroughLookupService() throws Exception {
      LookupServer server = new LookupServer(0, "site-1").start();
      String lsLocation = System.getProperty(VmAfClient.LS_LOCATION_PROPERTY);
      // Stays null until built, so the finally block only destroys a provider that exists.
      SingleSharedClientStubProviderImpl<LookupClient, Void> lookupClients = null;
      try {
         // Set before any lookup client is built, so the AFD-based factory below resolves to this
         // server.
         System.setProperty(VmAfClient.LS_LOCATION_PROPERTY, server.getUri().toString());
         register(server, "vc-1", new ServiceType("com.vmware.cis", "vcenterserver"), "node-1");
         // ph-1 on node-2 has a different service type, so neither its id nor node-2 resolves
         // below.
         register(server, "ph-1", new ServiceType("com.vmware.ph", "phservice"), "node-2");
         lookupClients = new SingleSharedClientStubProviderImpl<>(new AfdLookupClientPoolableObjectFactoryImpl(
               new LookupClientFactoryImpl(version4_0.class, null, Executors.newSingleThreadExecutor()),
               new AfdClientFactoryImpl("localhost")));
         LookupVcLduResolverImpl resolver = new LookupVcLduResolverImpl(
               new LookupServiceInfoProviderImpl(lookupClients));

         assertEquals("node-1", resolver.getLduId("vc-1"));
         assertEquals("vc-1", resolver.getVcId("node-1"));
         // Not a vCenter, or not registered at all.
         assertNull(resolver.getLduId("ph-1"));
         assertNull(resolver.getLduId("vc-2"));
         assertNull(resolver.getVcId("node-2"));
      } finally {
         if (lookupClients != null) {
            lookupClients.destroy();
         }
         if (lsLocation == null) {
            System.clearProperty(VmAfClient.LS_LOCATION_PROPERTY);
         } else {
            System.setProperty(VmAfClient.LS_LOCATION_PROPERTY, lsLocation);
         }
         server.stop();
      }
   }

   /**
    * Registers a service without endpoints; only the service type and node id are used by the
    * resolver checks.
    */
   private static void register(LookupServer server, String serviceId, ServiceType type, String nodeId) {
      CreateSpec spec = new CreateSpec();
      spec.setServiceType(type);
      spec.setNodeId(nodeId);
      server.getServiceRegistration().create(serviceId, spec);
   }
}
