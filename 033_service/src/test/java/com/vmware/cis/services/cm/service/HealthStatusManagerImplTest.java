/*
 * Registers a service whose health endpoint is a local HTTP server that always answers YELLOW, and
 * a second service with no health endpoint. It then reads their status through the vmomi
 * HealthStatusManager and the vAPI Health provider. The CM fills its cache by polling, with
 * cm.health.pollInterval set to 1 in CmServer, so the test retries reads until the polled value
 * shows up. Re-registering the service without its endpoint must eventually turn its status to
 * UNSUPPORTED. Both services are unregistered and the server is stopped in finally.
 */
package com.vmware.cis.services.cm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.vmware.cis.cm.client.ComponentManagerClient;
import com.vmware.cis.cm.common.CommonEndPointType;
import com.vmware.cis.component.service.Health;
import com.vmware.cis.component.service.HealthTypes;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceSpec;
import com.vmware.vim.binding.cis.cm.monitor.HealthStatus;
import com.vmware.vim.binding.cis.cm.monitor.HealthStatusManager;
import com.vmware.vim.binding.impl.cis.cm.ServiceEndPointImpl;
import com.vmware.vim.vmomi.client.common.impl.ClientFutureImpl;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Health (HealthStatusManagerImplTemplate): the local services' health endpoints are polled
 * into the cache, read through the vmomi HealthStatusManager and the vAPI Health providers.
 */
class HealthStatusManagerImplTest {

   @Test
   void polledStatusOfLocalServices() throws Exception {
      CmServer cm = CmServer.get();
      HttpServer health = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
      health.createContext("/health", exchange -> {
         // The reply is the same fixed body for every request, so any successful poll yields
         // YELLOW.
         byte[] body = "<healthStatus><status>YELLOW</status></healthStatus>".getBytes(StandardCharsets.UTF_8);
         exchange.sendResponseHeaders(200, body.length);
         exchange.getResponseBody().write(body);
         exchange.close();
      });
      health.start();
      ComponentManagerClient client = cm.client("admin");
      ServiceSpec spec = ServiceManagerImplTest.spec("monitored", "1.0");
      spec.setServiceEndPoints(new ServiceEndPoint[] { new ServiceEndPointImpl(new String[0],
            URI.create("http://localhost:" + health.getAddress().getPort() + "/health"),
            CommonEndPointType.HEALTH_STATUS.endPointType(), null) });
      String id = client.registerService(spec);
      // "silent" keeps only the default http endpoint from spec and has no HEALTH_STATUS endpoint.
      String silent = client.registerService(ServiceManagerImplTest.spec("silent", "1.0"));
      try {
         HealthStatusManager manager = client.getSubManager(HealthStatusManager.class);
         HealthStatus[] statuses = null;
         // Polls up to 100 times at 100 ms, so about 10 seconds, until the first poll has reached
         // the cache. Results come back in the order of the requested ids.
         for (int i = 0; i < 100; i++) {
            ClientFutureImpl<HealthStatus[]> f = new ClientFutureImpl<>();
            manager.fetchStatus(new String[] { id, silent, "unknown-id" }, f);
            statuses = f.get();
            if ("YELLOW".equals(statuses[0].getStatusCode())) {
               break;
            }
            Thread.sleep(100);
         }
         assertEquals("YELLOW", statuses[0].getStatusCode());
         // A service without a health endpoint is UNSUPPORTED, an unknown one UNKNOWN
         assertEquals("UNSUPPORTED", statuses[1].getStatusCode());
         // "unknown-id" was never registered, so it still gets an entry in the result rather than
         // being dropped.
         assertEquals("UNKNOWN", statuses[2].getStatusCode());
         // Without ids: all local services
         ClientFutureImpl<HealthStatus[]> all = new ClientFutureImpl<>();
         // A null id array asks for every local service, so the result is only searched for this
         // id and its length is not checked.
         manager.fetchStatus(null, all);
         assertTrue(Arrays.stream(all.get()).anyMatch(s -> id.equals(s.getServiceId())));

         // The vAPI Health provider reads the same cached status; a plain "user" session is enough
         // to read it.
         assertEquals(HealthTypes.Info.Code.YELLOW,
               cm.vapi(Health.class, cm.vapiSession("user")).get(id).getStatusCode());

         // Re-registered without its health endpoint, the service's polled status is dropped
         client.reregisterService(id, ServiceManagerImplTest.spec("monitored", "1.0"));
         // The loop starts from the last YELLOW result and keeps reading until the cache drops the
         // polled value, at most 100 tries.
         for (int i = 0; i < 100 && !"UNSUPPORTED".equals(statuses[0].getStatusCode()); i++) {
            Thread.sleep(100);
            ClientFutureImpl<HealthStatus[]> f = new ClientFutureImpl<>();
            manager.fetchStatus(new String[] { id }, f);
            statuses = f.get();
         }
         assertEquals("UNSUPPORTED", statuses[0].getStatusCode());
      } finally {
         client.unregisterService(id);
         client.unregisterService(silent);
         health.stop(0);
      }
   }
}
