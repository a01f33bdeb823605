/*
 * Starts a lookup server on a free port before each test and registers two services on node-1: one
 * with a single vmomi endpoint and one with two https endpoints. It then checks that a client
 * built by LookupClientFactoryImpl resolves an endpoint URL, a service on a given node, and the
 * site id. The server is created for each test and stopped after it, so registrations never carry
 * over between tests. The test destroys the client in its own finally block.
 */
package com.vmware.cis.license.server.common.lookup.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.vmware.cis.license.server.common.lookup.LookupClient;
import com.vmware.vim.binding.lookup.ServiceRegistration;
import com.vmware.vim.binding.lookup.ServiceRegistration.CreateSpec;
import com.vmware.vim.binding.lookup.ServiceRegistration.Endpoint;
import com.vmware.vim.binding.lookup.ServiceRegistration.EndpointType;
import com.vmware.vim.binding.lookup.ServiceRegistration.ServiceType;
import com.vmware.vim.binding.lookup.version.internal.version4_0;
import com.vmware.vim.lookup.server.LookupServer;

import java.net.URI;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The license service finds the vCenter of its node and the analytics endpoint through the lookup
 * service (lookup stand-in started on a free port).
 */
public class LookupClientImplTest {

   private static final ServiceType VC = new ServiceType("com.vmware.cis", "vcenterserver");
   private static final EndpointType VIM = new EndpointType("vmomi", "com.vmware.vim");
   private static final ServiceType PH = new ServiceType("com.vmware.ph", "phservice");
   private static final EndpointType PH_API = new EndpointType("https", "com.vmware.ph.api");

   private LookupServer _server;

   @BeforeEach
   public void startLookupService() throws Exception {
      // Port 0 lets the server bind any free port, so the address is always read back through
      // getUri rather than assumed.
      _server = new LookupServer(0, "site-1").start();
      register(_server.getServiceRegistration(), "vc-1", VC, "node-1", endpoint(VIM, "https://vc1/sdk"));
      // Both endpoints use https, so lookupEndpointURI has to match on the full endpoint type;
      // only PH_API's URL, not the health URL, may come back.
      register(_server.getServiceRegistration(), "ph-1", PH, "node-1",
            endpoint(new EndpointType("https", "com.vmware.ph.health"), "https://vc1/health"),
            endpoint(PH_API, "https://vc1/analytics"));
   }

   @AfterEach
   public void stopLookupService() throws Exception {
      _server.stop();
   }

   @Test
   public void findsEndpointAndServiceOfNode() {
      LookupClient client = new LookupClientFactoryImpl(version4_0.class, null,
            Executors.newSingleThreadExecutor()).createLookupClient(_server.getUri());
      try {
         assertEquals(URI.create("https://vc1/analytics"), client.lookupEndpointURI(PH_API, PH));
         assertEquals("vc-1", client.lookupServiceInfo(VIM, VC, "node-1").getServiceId());
         // node-2 has no registrations, so the lookup yields null rather than an exception.
         assertNull(client.lookupServiceInfo(VIM, VC, "node-2"));
         // The site id is the one passed to the LookupServer constructor in startLookupService.
         assertEquals("site-1", client.getServiceRegistration().getSiteId());
      } finally {
         client.destroy();
      }
   }

   private static void register(ServiceRegistration registry, String serviceId, ServiceType type, String nodeId,
         Endpoint... endpoints) {
      CreateSpec spec = new CreateSpec();
      spec.setServiceType(type);
      spec.setNodeId(nodeId);
      spec.setServiceEndpoints(endpoints);
      registry.create(serviceId, spec);
   }

   private static Endpoint endpoint(EndpointType type, String url) {
      Endpoint endpoint = new Endpoint();
      endpoint.setEndpointType(type);
      endpoint.setUrl(URI.create(url));
      return endpoint;
   }
}
