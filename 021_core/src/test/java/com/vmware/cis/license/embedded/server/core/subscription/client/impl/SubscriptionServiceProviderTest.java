/*
 * Checks the subscription service REST client against a local JDK HttpServer. The server answers
 * from a map of exact request paths to JSON bodies, and any other path gets a 404 with an empty
 * JSON object. The address property is pointed at the server's port for the duration of the test
 * and then restored. The provider's listing and detail calls are checked for filtering, field
 * mapping and refusals.
 */
package com.vmware.cis.license.embedded.server.core.subscription.client.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;
import com.vmware.cis.license.embedded.server.core.subscription.client.SubscriptionService;
import com.vmware.cis.license.embedded.server.core.subscription.client.SubscriptionServiceDetails;
import com.vmware.cis.license.embedded.server.core.subscription.client.SubscriptionServiceRetrievalException;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The subscription service client reads service instances and plans over REST from the address
 * the "subscription.service.address" setting names (here a local server on a free port).
 */
public class SubscriptionServiceProviderTest {

   /**
    * Path prefix shared by every served request.
    */
   private static final String BASE = "/sddcentitlements/serviceinstances";

   @Test
   public void readsServiceInstancesAndPlanDetailsFromTheConfiguredServer() throws Exception {
      // Keys must match the request path exactly, trailing slash included.
      Map<String, String> responses = new HashMap<>();
      // Two instances are served but the provider returns only S1, so it drops the second item.
      responses.put(BASE + "/cn/8303499937/ea/EA1", "{\"serviceInstances\":{\"serviceInstanceItem\":["
            + "{\"entitlementAccountNumber\":\"EA1\",\"serviceInstanceID\":\"S1\"},"
            + "{\"entitlementAccountNumber\":\"EA1\",\"serviceInstanceID\":\"M159472126\"}]}}");
      responses.put(BASE + "/instance/cn/8303499937/ea/EA1/sid/S1/", "{\"plans\":[{"
            + "\"serviceInstanceItem\":{\"serviceInstanceID\":\"S1\"},"
            + "\"products\":[{\"productID\":\"vsphere\",\"features\":[\"ha\"]}],"
            + "\"restrictions\":{\"numberOfHosts\":\"4\"}}]}");
      // A details answer with two plans, which the provider refuses.
      responses.put(BASE + "/instance/cn/8303499937/ea/EA1/sid/S2/", "{\"plans\":[{},{}]}");
      // Port 0 lets the system pick a free port, which is read back below.
      HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
      server.createContext("/", exchange -> {
         String body = responses.get(exchange.getRequestURI().getPath());
         // Unknown paths, such as the one for EA2, get status 404 with body "{}".
         byte[] bytes = (body == null ? "{}" : body).getBytes(StandardCharsets.UTF_8);
         exchange.getResponseHeaders().set("Content-Type", "application/json");
         // The content length is the byte count of the body, so the client reads exactly that many
         // bytes.
         exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
         try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
         }
      });
      server.start();
      // The previous value is saved so the finally block can restore it or clear it, leaving later
      // tests unaffected.
      String previous = System.getProperty("subscription.service.address");
      System.setProperty("subscription.service.address", "localhost:" + server.getAddress().getPort());
      try {
         SubscriptionServiceProviderImpl provider = new SubscriptionServiceProviderImpl();

         // The username, password and EA number go to the provider; the request path is built from
         // the EA number.
         List<SubscriptionService> services = provider.getSubscriptionServices("user", "secret", "EA1");
         assertEquals(1, services.size());
         assertEquals("S1", services.get(0).subscriptionServiceId);
         assertEquals("EA1", services.get(0).eaNumber);

         SubscriptionServiceDetails details = provider.getSubscriptionServiceDetails("user", "secret", "EA1", "S1");
         assertEquals("S1", details.serviceInstanceItem.getServiceInstanceID());
         // The first product of the plan becomes the first product config.
         assertEquals("vsphere", details.productConfigs[0].getProductID());
         // The restriction stays the string "4" as served.
         assertEquals("4", details.productsRestrictions.getNumberOfHosts());

         // More than one plan, or an answer the server does not have, is refused.
         assertThrows(SubscriptionServiceRetrievalException.class,
               () -> provider.getSubscriptionServiceDetails("user", "secret", "EA1", "S2"));
         assertThrows(SubscriptionServiceRetrievalException.class,
               () -> provider.getSubscriptionServices("user", "secret", "EA2"));
      } finally {
         if (previous == null) {
            System.clearProperty("subscription.service.address");
         } else {
            System.setProperty("subscription.service.address", previous);
         }
         // Stops the server at once, with no wait for open exchanges.
         server.stop(0);
      }
   }
}
