/*
 * Starts the servers of StandInServers from a Properties set, writes the key store, settings and
 * security file the service reads, and launches ServiceWrapper.main in a separate JVM whose output
 * goes to a log file. The tests then watch the VcServer until the service has set the message bus
 * proxy brokers of each host, polling with await since the service works on its own schedule.
 * Hosts added later, changes of host state and broker registrations in the lookup server must all
 * show up in the brokers set on the hosts. Further tests read the health document over HTTP and
 * start VmonAdaptor with missing or bad settings to see it exit with status 1. Everything shares
 * one temporary directory that is the service's home, its key store directory and its log
 * location.
 */
package com.vmware.cis.mbcs.main;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.common.sso.CertificateGenerator;
import com.vmware.provider.VecsProvider;
import com.vmware.vim.query.server.VcServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServers;

/**
 * The message bus config service, started once from ServiceWrapper.main in its own JVM, on the
 * stand-ins of this one: lookup service, SSO (solution user "mbcs", its key in the VECS store
 * MBCS), the management server (hosts esx-a, esx-b) and one message broker registered in the
 * lookup service.
 */
class MbcsServiceTest {
   /**
    * The broker given through standin.rabbitmq.uris; every configured host is expected to carry
    * exactly this one until a second broker is registered.
    */
   private static final URI BROKER = URI.create("amqp://localhost:5672");

   /**
    * Static so that one directory lasts for the whole class and holds the service's files for
    * every test.
    */
   @TempDir
   static Path _dir;
   private static StandInServers _standIns;
   private static VcServer _vc;
   private static int _httpPort;
   private static Process _service;

   @BeforeAll
   static void start() throws Exception {
      CertificateGenerator.CertificateAndPrivateKey key = CertificateGenerator.generateCertificate("CN=mbcs", 30);
      Path pem = _dir.resolve("mbcs.pem");
      // The certificate's encoded bytes, which the SSO server reads through
      // sso.solution.mbcs.certificate.
      Files.write(pem, key.getCertificate().getEncoded());
      Properties settings = new Properties();
      // Port 0 lets the server take any free port; its URI is read back from getLookupServer when
      // passed to the service.
      settings.setProperty("standin.lookup.port", "0");
      settings.setProperty("standin.nodeId", "node-1");
      settings.setProperty("sso.port", "0");
      settings.setProperty("sso.solution.mbcs.certificate", pem.toString());
      settings.setProperty("vecs.dir", _dir.toString());
      settings.setProperty("standin.vc.port", String.valueOf(freePort()));
      // Two hosts, which the tests expect to find as host-1 and host-2 on the VcServer.
      settings.setProperty("standin.vc.hosts", "esx-a,esx-b");
      settings.setProperty("standin.rabbitmq.uris", BROKER.toString());
      _standIns = StandInServers.start(settings);
      _vc = _standIns.getVcServer();

      // VECS store MBCS: the solution user's key (the service reads it with an empty password)
      KeyStore store = KeyStore.getInstance("PKCS12");
      store.load(null, null);
      store.setKeyEntry("mbcs", key.getPrivateKey(), new char[0], new Certificate[] { key.getCertificate() });
      try (OutputStream out = new FileOutputStream(_dir.resolve("MBCS.p12").toFile())) {
         // The store password must match -Dvecs.password given to the service JVM.
         store.store(out, "changeit".toCharArray());
      }

      // MBCS_HOME/conf/mbcs.properties: the shipped one, on a free port, polling the brokers every second
      Properties props = new Properties();
      // Starts from the mbcs.properties on the test class path and changes only the HTTP port and
      // the polling period.
      try (InputStream in = MbcsServiceTest.class.getResourceAsStream("/mbcs.properties")) {
         props.load(in);
      }
      _httpPort = freePort();
      props.setProperty("mbcs.http.port", String.valueOf(_httpPort));
      // Polling every second lets broker changes reach the hosts well within await's 60 second
      // limit.
      props.setProperty("mbcs.config.mq.URLPollingPeriodSeconds", "1");
      Files.createDirectories(_dir.resolve("conf"));
      try (OutputStream out = Files.newOutputStream(_dir.resolve("conf/mbcs.properties"))) {
         props.store(out, null);
      }
      // the VECS key store type, installed by the JVM's security settings
      Path security = _dir.resolve("vecs.security");
      // Written to a file that the service JVM loads through -Djava.security.properties, which
      // adds VecsProvider as provider 13 and so makes the VECS key store type available there.
      Files.write(security, ("security.provider.13=" + VecsProvider.class.getName() + "\n").getBytes("UTF-8"));
      // MBCS_HOME points at the temporary directory, so the service reads conf/mbcs.properties
      // written above; afd.lsLocation tells it where the lookup server is.
      _service = java(ServiceWrapper.class, "-DMBCS_HOME=" + _dir, "-Djava.security.properties=" + security,
            "-Dvecs.dir=" + _dir, "-Dvecs.password=changeit",
            "-Dafd.lsLocation=" + _standIns.getLookupServer().getUri()).start();
   }

   @AfterAll
   static void stop() throws Exception {
      // The service JVM is stopped and given up to 30 seconds to end before the servers it talks
      // to go away.
      _service.destroy();
      _service.waitFor(30, TimeUnit.SECONDS);
      _standIns.stop();
   }

   @Test
   void configuresTheHostsAtInit() {
      // Waits until both initial hosts carry brokers, then checks that each carries exactly
      // BROKER.
      await(() -> _vc.getMessageBusProxyBrokers("host-1") != null && _vc.getMessageBusProxyBrokers("host-2") != null);
      assertArrayEquals(new URI[] { BROKER }, _vc.getMessageBusProxyBrokers("host-1"));
      assertArrayEquals(new URI[] { BROKER }, _vc.getMessageBusProxyBrokers("host-2"));
   }

   @Test
   void configuresHostsTheManagementServerReports() throws Exception {
      // The arguments are the host id, name, connection state and maintenance mode flag.
      _vc.addHost("host-10", "esx-new", "connected", false);
      await(() -> _vc.getMessageBusProxyBrokers("host-10") != null);
      assertArrayEquals(new URI[] { BROKER }, _vc.getMessageBusProxyBrokers("host-10"));

      // only connected hosts out of maintenance mode, once they are
      _vc.addHost("host-11", "esx-maint", "connected", true);
      _vc.addHost("host-12", "esx-down", "disconnected", false);
      // host-13 is added last; once it is configured the service has seen the hosts added before
      // it, so the null checks on host-11 and host-12 below are meaningful.
      _vc.addHost("host-13", "esx-marker", "connected", false);
      await(() -> _vc.getMessageBusProxyBrokers("host-13") != null);
      assertNull(_vc.getMessageBusProxyBrokers("host-11"));
      assertNull(_vc.getMessageBusProxyBrokers("host-12"));
      // Once connected and out of maintenance mode, both hosts must receive brokers.
      _vc.setHostState("host-11", "connected", false);
      _vc.setHostState("host-12", "connected", false);
      await(() -> _vc.getMessageBusProxyBrokers("host-11") != null && _vc.getMessageBusProxyBrokers("host-12") != null);
   }

   @Test
   void reconfiguresTheHostsWhenTheBrokersChange() throws Exception {
      await(() -> _vc.getMessageBusProxyBrokers("host-1") != null);
      URI second = URI.create("amqp://localhost:5673");
      // A second broker registered in the lookup server must be added to every host within the
      // polling period.
      StandInServers.registerRabbitMq(_standIns.getLookupServer(), "rabbitmq-2", "node-1", second);
      try {
         await(() -> _vc.getMessageBusProxyBrokers("host-1").length == 2
               && _vc.getMessageBusProxyBrokers("host-2").length == 2);
      } finally {
         // Removing the registration in finally keeps the other tests seeing one broker even when
         // the wait above fails.
         _standIns.getLookupServer().getServiceRegistration().delete("rabbitmq-2");
      }
      await(() -> _vc.getMessageBusProxyBrokers("host-1").length == 1
            && _vc.getMessageBusProxyBrokers("host-2").length == 1);
      assertArrayEquals(new URI[] { BROKER }, _vc.getMessageBusProxyBrokers("host-2"));
   }

   @Test
   void servesItsHealthAsXml() throws Exception {
      // Waits until the service reports GREEN, so the request below does not hit a server that is
      // still starting.
      await(() -> health().contains("<status>GREEN</status>"));
      HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + _httpPort + "/healthstatus").openConnection();
      assertEquals(200, conn.getResponseCode());
      // The content type must be exactly application/xml, with no charset parameter.
      assertEquals("application/xml", conn.getContentType());
      byte[] body;
      try (InputStream in = conn.getInputStream()) {
         body = in.readAllBytes();
      }
      String xml = new String(body, "UTF-8");
      assertTrue(xml.contains("messageKey=\"cis.mbcs."), xml);
      // validate throws when the body does not match healthstatus.xsd, which fails the test.
      SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
            .newSchema(MbcsServiceTest.class.getResource("/healthstatus.xsd")).newValidator()
            .validate(new StreamSource(new ByteArrayInputStream(body)));
   }

   @Test
   void exitsWithoutItsSettings() throws Exception {
      // MBCS_HOME points to a directory that does not exist, so the adaptor has no settings and
      // must exit with status 1 within 60 seconds.
      Process p = java(VmonAdaptor.class, "-DMBCS_HOME=" + _dir.resolve("none")).start();
      assertTrue(p.waitFor(60, TimeUnit.SECONDS));
      assertEquals(1, p.exitValue());

      // its settings, but no port number for its HTTP server: it exits rather than run half-started
      Path conf = Files.createDirectories(_dir.resolve("badport/conf"));
      // Appends a second mbcs.http.port line; Properties.load keeps the last value for a repeated
      // key, so the port becomes "none" while every other setting stays valid.
      Files.write(conf.resolve("mbcs.properties"),
            (Files.readString(_dir.resolve("conf/mbcs.properties")) + "mbcs.http.port=none\n").getBytes("UTF-8"));
      // All other system properties match the running service, so the unusable port is the only
      // cause of the exit.
      p = java(VmonAdaptor.class, "-DMBCS_HOME=" + conf.getParent(), "-Djava.security.properties=" + _dir.resolve("vecs.security"),
            "-Dvecs.dir=" + _dir, "-Dvecs.password=changeit", "-Dafd.lsLocation=" + _standIns.getLookupServer().getUri()).start();
      try {
         assertTrue(p.waitFor(60, TimeUnit.SECONDS));
         assertEquals(1, p.exitValue());
      } finally {
         // Stops the process if it is still running after the wait.
         p.destroy();
      }
   }

   /** A JVM running main of the class, its output in the directory's log. */
   private static ProcessBuilder java(Class<?> main, String... settings) {
      // Uses the java binary and class path of the test JVM, so the child sees the same classes;
      // settings come before the class name so they are JVM options, not program arguments.
      List<String> cmd = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path")));
      cmd.addAll(Arrays.asList(settings));
      cmd.add(main.getName());
      // Standard error is merged into standard output and both are appended to mbcs.log in the
      // shared directory.
      return new ProcessBuilder(cmd).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.appendTo(_dir.resolve("mbcs.log").toFile()));
   }

   /** The health document, "" while it is not served. */
   private static String health() {
      // Any failure to connect or read yields "", which lets await keep polling while the server
      // is not up.
      try (InputStream in = new URL("http://localhost:" + _httpPort + "/healthstatus").openStream()) {
         return new String(in.readAllBytes(), "UTF-8");
      } catch (Exception e) {
         return "";
      }
   }

   /**
    * Polls the condition every 100 ms for at most 60 seconds and fails with "timed out" once the
    * deadline is reached; an interrupt is rethrown as IllegalStateException.
    */
   private static void await(BooleanSupplier condition) {
      long end = System.currentTimeMillis() + 60000;
      while (!condition.getAsBoolean()) {
         assertTrue(System.currentTimeMillis() < end, "timed out");
         try {
            Thread.sleep(100);
         } catch (InterruptedException e) {
            throw new IllegalStateException(e);
         }
      }
   }

   /**
    * Binds port 0 so the system picks a free port, reads its number, and closes the socket before
    * returning so the caller can use that port.
    */
   private static int freePort() throws Exception {
      try (ServerSocket s = new ServerSocket(0)) {
         return s.getLocalPort();
      }
   }
}
