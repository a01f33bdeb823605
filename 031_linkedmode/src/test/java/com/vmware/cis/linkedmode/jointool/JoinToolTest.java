/*
 * Runs a two-node link scenario end to end. Each node is a temporary directory holding a copied
 * jointool command, install parameters and a data directory, and is registered in the component
 * manager as cs.sca, cs.inventory and vcenterserver services. start() gives node B a solution-user
 * certificate, keystores and sca.properties, launches B's Tomcat on a free port and waits until
 * the port accepts connections; stop() destroys it. Tests run A's jointool as a child process and
 * check the files it leaves on disk, or call B's servlet directly over HTTPS with signed tokens.
 * Files on disk, CM registrations and the Tomcat are shared by all tests.
 */
package com.vmware.cis.linkedmode.jointool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.cli.ToolRun;
import com.vmware.cis.cm.client.ComponentManagerClient;
import com.vmware.cis.cm.client.ServiceSpecFactory;
import com.vmware.cis.common.sso.CertificateGenerator;
import com.vmware.cis.services.cm.service.CmServerAccess;
import com.vmware.cis.services.common.sso.SsoOverRestHelper;
import com.vmware.cis.services.common.sso.SsoOverRestRequest;
import com.vmware.cis.sso.client.SsoClient;
import com.vmware.vim.binding.cis.cm.ServiceAttribute;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.cis.cm.ServiceSpec;
import com.vmware.vim.binding.impl.cis.cm.ServiceAttributeImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceEndPointImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceEndPointTypeImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceSpecImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceTypeImpl;
import com.vmware.vim.sso.server.SsoServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Node A's jointool (JoinTool's main, run by the node's jointool command in a child
 * JVM) joins node B, lists and leaves. Node B answers through JointoolServlet in a Tomcat (child
 * JVM, conf/server.xml: HTTPS) that runs the same command for each message and logs in to SSO as
 * solution user "sca-b". Both nodes are registered in the started component manager.
 */
class JoinToolTest {
   /**
    * Static, so one directory serves the whole class; JUnit removes it after all tests.
    */
   @TempDir
   static Path _dir;
   private static Path _a;
   private static Path _b;
   private static Path _password;
   private static int _port;
   /**
    * Holds only B's certificate; the HTTP clients in the tests load it as trust material to accept
    * B's TLS certificate.
    */
   private static KeyStore _bTrust;
   private static Process _tomcat;

   @BeforeAll
   static void start() throws Exception {
      ComponentManagerClient cm = CmServerAccess.client("admin");
      SsoServer sso = CmServerAccess.sso();
      // SSO is registered only when the CM has none yet, so a CM that already knows it is left
      // unchanged.
      if (cm.lookupSso(false) == null) {
         // The trust entry is the Base64 text of SSO's encoded TLS certificate.
         String[] trust = { Base64.getEncoder().encodeToString(sso.getSslCertificate().getEncoded()) };
         cm.registerService(ServiceSpecFactory.createSsoServiceSpec(trust, sso.getAdminUri().toString(),
               sso.getStsUrl().toString()));
      }
      // The password goes into a file whose path jointool later receives as --sso.password, so the
      // password itself is not on the command line.
      _password = Files.write(_dir.resolve("password"), CmServerAccess.password().getBytes(StandardCharsets.UTF_8));
      _port = freePort();
      // A's registered URL uses port 1, and no server for A is started here; only B's Tomcat
      // listens, on _port.
      _a = node(cm, "a", 1);
      _b = node(cm, "b", _port);

      // B: its key (TLS and solution user), its CM settings, its Tomcat
      CertificateGenerator.CertificateAndPrivateKey key = CertificateGenerator.generateCertificate("CN=localhost", 1);
      // The same certificate serves for B's TLS and for solution user sca-b, which joins
      // ComponentManager.Administrators on the next line.
      sso.getDirectory().addSolutionUser("sca-b", key.getCertificate(), "node b");
      sso.getDirectory().addToGroup("sca-b", "ComponentManager.Administrators");
      KeyStore ks = KeyStore.getInstance("PKCS12");
      ks.load(null, null);
      // The alias and key password match sca.keyalias and sca.keypass below, which point Tomcat at
      // this entry.
      ks.setKeyEntry("sca", key.getPrivateKey(), "changeit".toCharArray(), new Certificate[] { key.getCertificate() });
      store(ks, _b.resolve("sca.p12"));
      _bTrust = KeyStore.getInstance("PKCS12");
      _bTrust.load(null, null);
      _bTrust.setCertificateEntry("b", key.getCertificate());
      // The trust store goes under trust/, the directory passed to Tomcat as trustconfigdir, with
      // the file name that sca.truststore gives.
      store(_bTrust, Files.createDirectories(_b.resolve("trust")).resolve("sca-trust.p12"));
      Properties sca = new Properties();
      sca.setProperty("cm.url", CmServerAccess.vmomiUri().toString());
      sca.setProperty("sca.truststore", "sca-trust.p12");
      sca.setProperty("sca.truststorepass", "changeit");
      sca.setProperty("jointool.pollInterval", "3600");
      sca.setProperty("sca.tomcat.keystoreFile", _b.resolve("sca.p12").toString());
      sca.setProperty("sca.keypass", "changeit");
      sca.setProperty("sca.keyalias", "sca");
      // sca.properties goes into classes/, which comes first on Tomcat's classpath, so it is found
      // there as a resource.
      try (OutputStream out = Files.newOutputStream(Files.createDirectories(_b.resolve("classes")).resolve("sca.properties"))) {
         sca.store(out, null);
      }
      copy("server.xml", Files.createDirectories(_b.resolve("conf")).resolve("server.xml"));
      copy("web.xml", Files.createDirectories(_b.resolve("webapp/WEB-INF")).resolve("web.xml"));
      // lib/ is created empty and passed to Tomcat as scriptDir.
      Files.createDirectories(_b.resolve("lib"));
      // A child JVM runs Tomcat's startup class with B as catalina.base; the port reaches it
      // through the jointool.port system property.
      ProcessBuilder tomcat = new ProcessBuilder(ToolRun.java(), "-cp", _b.resolve("classes") + File.pathSeparator
            + System.getProperty("java.class.path"), "-Dcatalina.base=" + _b, "-Djointool.port=" + _port,
            "-Dtrustconfigdir=" + _b.resolve("trust"), "-DscriptDir=" + _b.resolve("lib"),
            "org.apache.catalina.startup.Tomcat", "--await");
      // Output and errors go to tomcat.log, whose text is put into the exception if startup fails.
      env(tomcat).redirectErrorStream(true).redirectOutput(_b.resolve("tomcat.log").toFile());
      _tomcat = tomcat.start();
      // Polls every 500 ms for up to 120 s. A successful connect ends the wait, and a Tomcat that
      // has exited fails at once with its log.
      for (long end = System.currentTimeMillis() + 120000; ; Thread.sleep(500)) {
         try (Socket s = new Socket("localhost", _port)) {
            break;
         } catch (Exception e) {
            if (!_tomcat.isAlive() || System.currentTimeMillis() > end) {
               throw new IllegalStateException("Tomcat did not start:\n" + Files.readString(_b.resolve("tomcat.log")));
            }
         }
      }
   }

   @AfterAll
   static void stop() throws Exception {
      // Null when start() failed before launching Tomcat.
      if (_tomcat != null) {
         _tomcat.destroy();
         // The wait is bounded, so a hung shutdown cannot block the run.
         _tomcat.waitFor(30, TimeUnit.SECONDS);
      }
   }

   @Test
   void joinsListsAndLeaves() throws Exception {
      ToolRun join = jointool(_a, "join", "--peerHostName", "localhost", "--peerPort", String.valueOf(_port));
      assertEquals(0, join.exitCode, join::toString);
      // After the join, both install-parameters files carry the same linkedvc.id.
      String linked = param(_b, "linkedvc.id");
      assertEquals(linked, param(_a, "linkedvc.id"));
      // Each node's neighbors file lists the other's host id with the value true.
      assertEquals("true", neighbors(_a).getProperty("host-b"));
      assertEquals("true", neighbors(_b).getProperty("host-a"));
      // B still counts A as its peer (VERIFY): a second join is refused
      ToolRun again = jointool(_a, "join", "--peerHostName", "localhost", "--peerPort", String.valueOf(_port));
      assertEquals(JoinTool.EXIT_STATUS_ALREADY_IN_LINKED_MODE, again.exitCode, again::toString);

      ToolRun list = jointool(_a, "list");
      assertEquals(0, list.exitCode, list::toString);
      // list marks the current group with a star and names its hosts; their order is not fixed, so
      // both orders are accepted.
      assertTrue(list.out.contains("*" + linked + " : host-a,host-b") || list.out.contains("*" + linked + " : host-b,host-a"), list::toString);

      ToolRun leave = jointool(_a, "leave");
      assertEquals(0, leave.exitCode, leave::toString);
      // After leave, each node has a new linked id that differs from the shared one and from the
      // other node's.
      String a = param(_a, "linkedvc.id");
      String b = param(_b, "linkedvc.id");
      assertNotEquals(linked, a);
      assertNotEquals(linked, b);
      assertNotEquals(a, b);
      assertTrue(neighbors(_a).isEmpty() && neighbors(_b).isEmpty());
      // A keeps a record of the old group under data/<old id>, which still lists host-b.
      assertEquals("true", load(_a.resolve("data").resolve(linked)).getProperty("host-b"));
      list = jointool(_a, "list");
      // list now shows two groups: A's own, marked with a star, and B's.
      assertTrue(list.out.contains("*" + a + " : host-a\n") && list.out.contains(b + " : host-b\n"), list::toString);
   }

   @Test
   void servletRefusesRequestsWithoutCmAdministratorToken() throws Exception {
      // The params value is URL-encoded into the query, and this VERIFY carries both a source host
      // id and a linked id.
      String url = "https://localhost:" + _port + "/jointool?params=" + URLEncoder.encode(
            "--message.type=VERIFY --verify.sourceHostId=host-x --verify.sourceLinkedId=x", "UTF-8");
      // Logs in as user, who is not a CM administrator.
      SsoClient user = new SsoClient(CmServerAccess.client(null).lookupSso(false));
      user.loginUsingPassword("user", CmServerAccess.password());
      HttpGet signed = new HttpGet(url);
      // The headers sign the request with the key and token from the last login.
      SsoOverRestHelper.calcAuthHeader(new SsoOverRestRequest(signed), user.lastPrivateKey(), user.lastToken(), 1024)
            .forEach(signed::setHeader);
      try (CloseableHttpClient http = HttpClients.custom()
            .setSSLContext(SSLContexts.custom().loadTrustMaterial(_bTrust, null).build()).build()) {
         // Both the unsigned request and the request signed by a non-administrator get 401.
         for (HttpGet get : Arrays.asList(new HttpGet(url), signed)) {
            assertEquals(401, (int) http.execute(get, r -> r.getStatusLine().getStatusCode()));
         }
      }
   }

   @Test
   void servletHandsTheKeystorePasswordToTheCommandInAFile() throws Exception {
      // a VERIFY without its linked id: the jointool prints the options it was given on its command line
      HttpGet get = new HttpGet("https://localhost:" + _port + "/jointool?params=" + URLEncoder.encode(
            "--message.type=VERIFY --verify.sourceHostId=host-x", "UTF-8"));
      // Logs in as admin, so the servlet accepts the request and runs the command, whose output
      // comes back as the response body.
      SsoClient admin = new SsoClient(CmServerAccess.client(null).lookupSso(false));
      admin.loginUsingPassword("admin", CmServerAccess.password());
      SsoOverRestHelper.calcAuthHeader(new SsoOverRestRequest(get), admin.lastPrivateKey(), admin.lastToken(), 1024)
            .forEach(get::setHeader);
      try (CloseableHttpClient http = HttpClients.custom()
            .setSSLContext(SSLContexts.custom().loadTrustMaterial(_bTrust, null).build()).build()) {
         String out = http.execute(get, r -> EntityUtils.toString(r.getEntity()));
         // The option reaches the command, but its value is not the keystore password, so the
         // password was passed in a file.
         assertTrue(out.contains("sso.keystore.password="), out);
         assertFalse(out.contains("sso.keystore.password=changeit"), out);
      }
   }

   @Test
   void lockKeepsSecondRunOut() throws Exception {
      String tmp = System.getProperty("java.io.tmpdir");
      // AppLock builds its lock file path from java.io.tmpdir when setLock runs, so the lock lands
      // in A's tmp/; the property is restored right after.
      System.setProperty("java.io.tmpdir", _a.resolve("tmp").toString());
      try {
         // A non-daemon run takes the lock alone, and the test expects A's jointool to find it
         // held.
         assertTrue(AppLock.setLock(JoinTool.LOCK_FILE_PREFIX, "test", false));
      } finally {
         System.setProperty("java.io.tmpdir", tmp);
      }
      try {
         ToolRun list = jointool(_a, "list");
         assertEquals(JoinTool.EXIT_STATUS_ANOTHER_JOINTOOL_RUNNING, list.exitCode, list::toString);
      } finally {
         // Released in finally, so later runs of A are not locked out.
         AppLock.releaseLock();
      }
   }

   /** A node directory (bin/ with the jointool command, data/, tmp/) registered in the CM. */
   private static Path node(ComponentManagerClient cm, String name, int port) throws Exception {
      Path node = _dir.resolve(name);
      Files.createDirectories(node.resolve("data"));
      Files.createDirectories(node.resolve("tmp"));
      Path bin = Files.createDirectories(node.resolve("bin"));
      for (String script : new String[] { "jointool.py", "install-parameter" }) {
         // Scripts come from test resources; jointool.py is started directly as the command, so it
         // must be executable.
         copy(script, bin.resolve(script)).toFile().setExecutable(true);
      }
      String hostId = "host-" + name;
      String linkedId = UUID.randomUUID().toString();
      // Written as key=value lines, which param() reads back with Properties.
      Files.write(bin.resolve("install-parameters"), Arrays.asList("sca.hostid=" + hostId,
            "linkedvc.id=" + linkedId, "cm.url=" + CmServerAccess.vmomiUri()));
      String url = "https://localhost:" + port + "/jointool";
      // The cs.sca spec carries the linked id and URL attributes and is registered under the
      // node's host id.
      ServiceSpec sca = spec("cs.sca", hostId, url);
      sca.setServiceAttributes(new ServiceAttribute[] { new ServiceAttributeImpl("linkedvc.id", linkedId),
            new ServiceAttributeImpl("linkedvc.url", url) });
      cm.registerService(hostId, sca);
      cm.registerService(spec("cs.inventory", hostId, url));
      cm.registerService(spec("vcenterserver", hostId, url));
      return node;
   }

   private static ServiceSpec spec(String type, String hostId, String url) {
      ServiceSpec spec = new ServiceSpecImpl();
      spec.setServiceType(new ServiceTypeImpl("com.vmware.cis", type));
      spec.setServiceVersion("1.0");
      spec.setOwnerId("admin@sso.local");
      spec.setHostId(hostId);
      // One HTTPS endpoint at the node's URL, whose endpoint type is the service type in the same
      // namespace.
      spec.setServiceEndPoints(new ServiceEndPoint[] { new ServiceEndPointImpl(new String[0], URI.create(url),
            new ServiceEndPointTypeImpl("https", "com.vmware.cis." + type), null) });
      return spec;
   }

   /** The node's jointool command with these arguments and the SSO user admin's credentials. */
   private static ToolRun jointool(Path node, String... args) throws Exception {
      List<String> cmd = new ArrayList<>();
      cmd.add(node.resolve("bin/jointool.py").toString());
      cmd.addAll(Arrays.asList(args));
      // Credentials go last: user admin and the path of the password file.
      cmd.addAll(Arrays.asList("--sso.username", "admin", "--sso.password", _password.toString()));
      return ToolRun.run(env(new ProcessBuilder(cmd)));
   }

   private static ProcessBuilder env(ProcessBuilder pb) {
      // Child processes get this JVM's Java home and classpath.
      pb.environment().put("JAVA_HOME", System.getProperty("java.home"));
      pb.environment().put("CLASSPATH", System.getProperty("java.class.path"));
      return pb;
   }

   private static String param(Path node, String key) throws Exception {
      return load(node.resolve("bin/install-parameters")).getProperty(key);
   }

   private static Properties neighbors(Path node) throws Exception {
      Path file = node.resolve("data/neighbors.properties");
      // A missing file yields empty Properties, so callers can test isEmpty after a leave.
      return Files.exists(file) ? load(file) : new Properties();
   }

   private static Properties load(Path file) throws Exception {
      Properties props = new Properties();
      try (InputStream in = Files.newInputStream(file)) {
         props.load(in);
      }
      return props;
   }

   private static Path copy(String resource, Path to) throws Exception {
      try (InputStream in = JoinToolTest.class.getResourceAsStream("/jointool/" + resource)) {
         // Without a replace option, Files.copy fails if the target already exists.
         Files.copy(in, to);
      }
      return to;
   }

   private static void store(KeyStore ks, Path file) throws Exception {
      try (OutputStream out = Files.newOutputStream(file)) {
         // All keystores use the same store password as the key entry.
         ks.store(out, "changeit".toCharArray());
      }
   }

   private static int freePort() throws Exception {
      // Port 0 lets the system choose a free port; the socket is closed before returning, so
      // Tomcat can bind the port.
      try (ServerSocket s = new ServerSocket(0)) {
         return s.getLocalPort();
      }
   }
}
