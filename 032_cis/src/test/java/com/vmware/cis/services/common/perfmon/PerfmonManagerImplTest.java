/*
 * Starts one embedded server that hosts a PerfmonManager managed object under /sdk and a report
 * servlet under /perfmon/report. Counters are produced by calling a proxied Callable through
 * PerfmonInterceptor, then read back through a remote stub. Setup runs once for the class. Before
 * each test the counters are cleared over the wire and the report settings are emptied, so each
 * test sees only its own calls. Every remote call passes a ClientFutureImpl and blocks on get(),
 * which turns the asynchronous stub into a plain synchronous step.
 */
package com.vmware.cis.services.common.perfmon;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.vim.binding.cis.common.perfmon.CounterInfo;
import com.vmware.vim.binding.cis.common.perfmon.PerfmonManager;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.common.impl.ClientFutureImpl;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.http.impl.TcServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.ProxyFactory;

/**
 * Counters that PerfmonInterceptor collects around calls, read and cleared through the
 * PerfmonManager managed object on the vmomi stand-in, and the HTML report servlet beside it.
 */
class PerfmonManagerImplTest {
   /**
    * Counter names the interceptor is expected to build: the timing counter for Callable#call, and
    * the exception counter for an IOException thrown by call. Tests compare against these strings
    * exactly.
    */
   private static final String CALL = "/METHOD_CALL/java.util.concurrent.Callable#call";
   private static final String EXCEPTION = "/EXCEPTION_CLASS/java.io.IOException:call";

   private static TcServer _server;
   private static Client _client;
   private static PerfmonManager _perfmon;
   /**
    * Handed to the report servlet through a lambda, so a change a test makes between requests is
    * seen by the next request, as the report test relies on.
    */
   private static final Properties _reportConfig = new Properties();

   @BeforeAll
   static void start() throws Exception {
      AdapterServer adapter = new AdapterServer();
      // The manager takes the adapter it is registered with. The stub created below finds it by
      // the id "PerfmonManager".
      adapter.registerManagedObject(new PerfmonManagerImpl(adapter));
      // Port 0 lets the system pick a free port, which is why endpoint URIs are read back from the
      // server rather than built by hand.
      _server = new TcServer(0, "/sdk", adapter);
      _server.start();
      // The report servlet gets its own context on the same Tomcat, so the report URL shares the
      // server's host and port.
      Context context = _server.getServer().addContext("/perfmon", null);
      Tomcat.addServlet(context, "report", new PerfmonReportServlet(() -> _reportConfig));
      context.addServletMappingDecoded("/report", "report");
      _client = Client.Factory.createClient(_server.getEndpointUri("/sdk"), null,
            HttpClientConfiguration.Factory.newInstance());
      _perfmon = _client.createStub(PerfmonManager.class, "PerfmonManager");
   }

   @AfterAll
   static void stop() throws Exception {
      _client.shutdown();
      _server.stop();
   }

   @BeforeEach
   void clear() throws Exception {
      // Waiting on get() makes sure counters left by earlier tests are gone before this test
      // starts.
      ClientFutureImpl<Void> cleared = new ClientFutureImpl<>();
      _perfmon.clearAll(cleared);
      cleared.get();
      _reportConfig.clear();
   }

   @Test
   void countsInterceptedCallsAndExceptionsAndClearsThem() throws Exception {
      // Three calls, the last of which throws IOException.
      callThroughInterceptor(3, 1);

      // The lower-case pattern matches CALL only because ignoreCase is true. The exception counter
      // ends in ":call", so it does not match and the result holds exactly one name.
      String[] names = enumerate(".*callable#CALL", true);
      assertArrayEquals(new String[] { CALL }, names);

      CounterInfo[] counters = query(CALL, EXCEPTION);
      // Sorting by name removes any dependence on reply order: "/EXCEPTION_CLASS..." sorts before
      // "/METHOD_CALL..." because E precedes M.
      Arrays.sort(counters, (a, b) -> a.getName().compareTo(b.getName()));
      assertEquals(EXCEPTION, counters[0].getName());
      assertEquals("count", counters[0].getUnits());
      // The exception counter is a count whose total is 1, for the one failing call. The timing
      // counter has 3 samples, one per call, the failing call included.
      assertEquals(1, counters[0].getTotal());
      assertEquals(CALL, counters[1].getName());
      assertEquals("ms.", counters[1].getUnits());
      assertEquals(3, counters[1].getSamples());

      ClientFutureImpl<Void> cleared = new ClientFutureImpl<>();
      _perfmon.clearAll(cleared);
      cleared.get();
      // After clearAll, querying a known name returns an empty array rather than a zero-valued
      // counter.
      assertEquals(0, query(CALL).length);
   }

   @Test
   void reportServletServesHtmlReportOnlyWhenEnabled() throws Exception {
      // One successful call, so the report should show one row with a sample count of 1.
      callThroughInterceptor(1, 0);
      String url = _server.getEndpointUri("/perfmon/report").toString();
      try (CloseableHttpClient http = HttpClients.createDefault()) {
         HttpResponse disabled = http.execute(new HttpGet(url));
         // With the enabled property unset, the servlet answers 500 and puts a statusCode element
         // in the body.
         assertEquals(500, disabled.getStatusLine().getStatusCode());
         assertTrue(EntityUtils.toString(disabled.getEntity()).contains("<statusCode>500</statusCode>"));

         // Takes effect on the next request with no restart, because the servlet reads these
         // Properties through the lambda given at setup.
         _reportConfig.setProperty(PerfmonReportServlet.PROP_ENABLED, "true");
         HttpResponse enabled = http.execute(new HttpGet(url));
         assertEquals(200, enabled.getStatusLine().getStatusCode());
         String html = EntityUtils.toString(enabled.getEntity());
         // The row must start with name, units and sample count, in that order. The page is passed
         // as the message so that a failure shows the whole page.
         assertTrue(html.contains("<tr><td>" + CALL + "</td><td>ms.</td><td>1</td>"), html);
      }
   }

   @Test
   void sampleRefusesUnitsReservedForStopWatches() {
      // sample must reject the "ms." units that the timing counters above carry.
      assertThrows(IllegalArgumentException.class, () -> PerfmonAggregator.sample("x", "ms.", 1));
   }

   /** Calls a Callable through the interceptor, the last {@code failures} calls throwing. */
   private static void callThroughInterceptor(int calls, int failures) {
      // A one-element array lets the lambda increment a value it captures.
      int[] count = { 0 };
      Callable<Object> target = () -> {
         // With calls=3 and failures=1, calls 1 and 2 return "ok", and call 3 throws because
         // ++count gives 3, which is greater than 2.
         if (++count[0] > calls - failures) {
            throw new IOException("down");
         }
         return "ok";
      };
      // addInterface makes the Spring proxy implement Callable, which the cast below needs.
      // PerfmonInterceptor wraps every call made through the proxy.
      ProxyFactory proxyFactory = new ProxyFactory(target);
      proxyFactory.addInterface(Callable.class);
      proxyFactory.addAdvice(new PerfmonInterceptor());
      @SuppressWarnings("unchecked")
      Callable<Object> proxy = (Callable<Object>) proxyFactory.getProxy();
      for (int i = 0; i < calls; i++) {
         try {
            // Failures are expected here. The catch asserts that the interceptor passes the
            // IOException on rather than wrapping it.
            proxy.call();
         } catch (Exception e) {
            assertTrue(e instanceof IOException);
         }
      }
   }

   /**
    * Blocks until the manager returns the counter names matching regex.
    */
   private static String[] enumerate(String regex, boolean ignoreCase) throws Exception {
      ClientFutureImpl<String[]> names = new ClientFutureImpl<>();
      _perfmon.enumerateNames(regex, ignoreCase, names);
      return names.get();
   }

   /**
    * Blocks until the manager returns the counters for the given names.
    */
   private static CounterInfo[] query(String... names) throws Exception {
      ClientFutureImpl<CounterInfo[]> counters = new ClientFutureImpl<>();
      _perfmon.executeNameQuery(names, counters);
      return counters.get();
   }
}
