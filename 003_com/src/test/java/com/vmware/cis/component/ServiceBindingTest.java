/*
 * Runs a service registry provider behind a local HTTP endpoint and drives it through a client
 * stub, so each call crosses the client binding, the wire and the server binding. The in-memory
 * Registry serves only create and get. The test creates one service and reads it back field by
 * field. It then checks that the provider's AlreadyExists and NotFound errors reach the client as
 * those same exception types.
 */
package com.vmware.cis.component;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.vapi.bindings.StubFactory;
import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.standin.VapiHttpClient;
import com.vmware.vapi.standin.VapiHttpServer;
import com.vmware.vapi.std.errors.AlreadyExists;
import com.vmware.vapi.std.errors.NotFound;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

/**
 * The service registry binding between a stub client and a provider served on a vAPI endpoint.
 */
class ServiceBindingTest {

   /** Keeps the created services in a map; other operations are not served. */
   static class Registry implements ServiceProvider {
      /**
       * A concurrent map, so putIfAbsent below is one atomic check-and-insert even if requests
       * arrive on several server threads.
       */
      final Map<String, CreateSpec> _services = new ConcurrentHashMap<>();

      public void create(String id, CreateSpec spec, AsyncContext<Void> ctx) {
         // A non-null return means the id was already taken: the first spec stays, and the caller
         // gets AlreadyExists.
         if (_services.putIfAbsent(id, spec) != null) {
            ctx.setError(new AlreadyExists());
            // Returning here ensures the context never gets both an error and a result.
            return;
         }
         // A void operation still completes by setting a null result.
         ctx.setResult(null);
      }

      public void get(String id, AsyncContext<Info> ctx) {
         // An unknown id is the only case that yields NotFound.
         CreateSpec spec = _services.get(id);
         if (spec == null) {
            ctx.setError(new NotFound());
            return;
         }
         Info info = new Info();
         // Container type and id are fixed values; every other field is copied from the stored
         // spec, so the test can check a round trip.
         info.setContainerType(Info.ContainerType.LDU);
         info.setContainerId("ldu-1");
         info.setServiceVersion(spec.getServiceVersion());
         info.setOwnerId(spec.getOwnerId());
         info.setServiceType(spec.getServiceType());
         info.setServiceEndpoints(spec.getServiceEndpoints());
         info.setServiceAttributes(spec.getServiceAttributes());
         ctx.setResult(info);
      }

      public void delete(String id, AsyncContext<Void> ctx) {
         // An unserved operation reports its error through the context rather than throwing.
         ctx.setError(new UnsupportedOperationException());
      }

      public void set(String id, SetSpec spec, AsyncContext<Void> ctx) {
         ctx.setError(new UnsupportedOperationException());
      }

      public void list(Filter filter, AsyncContext<List<SearchResult>> ctx) {
         ctx.setError(new UnsupportedOperationException());
      }
   }

   @Test
   void createdServiceIsReadBackAndErrorsArriveAsDeclared() throws Exception {
      // The provider is wrapped in its API interface before registration; try-with-resources
      // closes the server even when an assertion fails.
      try (VapiHttpServer server = new VapiHttpServer(0).register(new ServiceApiInterface(new Registry()))) {
         server.start();
         // The client targets the URI the running server reports, so the test does not need a
         // fixed address.
         Service services = new StubFactory(new VapiHttpClient(server.getUri())).createStub(Service.class);

         ServiceTypes.EndpointType type = new ServiceTypes.EndpointType();
         type.setProtocol("vmomi");
         type.setType("com.acme.billing.sdk");
         ServiceTypes.Endpoint endpoint = new ServiceTypes.Endpoint();
         endpoint.setUrl(new URI("https://node1:8443/billing/sdk"));
         endpoint.setEndpointType(type);
         // Trust entries are byte arrays; fixed ASCII bytes suffice because the provider only
         // stores and returns them.
         endpoint.setSslTrust(Collections.singletonList("MIIB".getBytes(StandardCharsets.US_ASCII)));
         // One endpoint attribute checks that string maps nested inside list elements survive the
         // trip.
         endpoint.setEndpointAttributes(Collections.singletonMap("cis.common.ep.localurl", "http://localhost/sdk"));
         ServiceTypes.ServiceType serviceType = new ServiceTypes.ServiceType();
         serviceType.setProduct("com.acme");
         serviceType.setType("billing");
         ServiceTypes.CreateSpec spec = new ServiceTypes.CreateSpec();
         spec.setServiceVersion("2.0");
         spec.setOwnerId("billing-user");
         spec.setServiceType(serviceType);
         spec.setServiceEndpoints(Collections.singletonList(endpoint));
         spec.setServiceAttributes(Collections.singletonMap("tier", "gold"));

         // This must run before get, which would otherwise return NotFound for svc-1.
         services.create("svc-1", spec);
         ServiceTypes.Info info = services.get("svc-1");

         // The container type comes from the provider's fixed value, not from the spec.
         assertEquals(ServiceTypes.Info.ContainerType.LDU, info.getContainerType());
         assertEquals("2.0", info.getServiceVersion());
         assertEquals("billing-user", info.getOwnerId());
         assertEquals("billing", info.getServiceType().getType());
         ServiceTypes.Endpoint got = info.getServiceEndpoints().get(0);
         assertEquals(new URI("https://node1:8443/billing/sdk"), got.getUrl());
         assertEquals("vmomi", got.getEndpointType().getProtocol());
         // assertArrayEquals compares contents; assertEquals would compare array identity and fail
         // on the deserialized copy.
         assertArrayEquals("MIIB".getBytes(StandardCharsets.US_ASCII), got.getSslTrust().get(0));
         assertEquals("http://localhost/sdk", got.getEndpointAttributes().get("cis.common.ep.localurl"));
         assertEquals("gold", info.getServiceAttributes().get("tier"));

         // A second create with the same id takes the non-null branch of putIfAbsent.
         assertThrows(AlreadyExists.class, () -> services.create("svc-1", spec));
         // svc-2 was never created, so the lookup misses.
         assertThrows(NotFound.class, () -> services.get("svc-2"));
      }
   }
}
