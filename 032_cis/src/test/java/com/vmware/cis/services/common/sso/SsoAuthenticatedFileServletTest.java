/*
 * Starts an SSO server with one user and obtains a holder-of-key token bound to a freshly
 * generated certificate. A temp file is then served through SsoAuthenticatedFileServlet on an
 * embedded Tomcat. The servlet checks each request's signature against certificates held by a
 * StsCertManagerImpl, which reads them through an anonymous client of the SSO admin service. Tests
 * sign each GET with the holder's private key and the token, then check what is served, what is
 * refused and how a wrong certificate cache recovers. All state is static and shared across tests;
 * the stale-cache test ends with the cache holding the SSO signing certificate again.
 */
package com.vmware.cis.services.common.sso;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vmware.cis.common.sso.AdminClientUtil;
import com.vmware.cis.common.sso.AdminHelper;
import com.vmware.cis.common.sso.CertificateGenerator;
import com.vmware.cis.common.sso.CertificateGenerator.CertificateAndPrivateKey;
import com.vmware.cis.common.sso.SsoOverRestHelper;
import com.vmware.cis.common.sso.impl.ClientHelperImpl;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.server.SsoServer;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SSO-authenticated file servlet in an embedded Tomcat, its STS certificates fetched by
 * StsCertManagerImpl from the SSO stand-in's admin service, requests signed with a holder-of-key
 * token of the SSO stand-in.
 */
class SsoAuthenticatedFileServletTest {
   /**
    * JUnit creates and deletes this directory. It holds both the served file and Tomcat's base
    * directory.
    */
   @TempDir
   static Path _dir;
   private static SsoServer _sso;
   private static KeyStore _trustStore;
   private static Tomcat _tomcat;
   private static StsCertManagerImpl _certManager;
   private static CertificateAndPrivateKey _holder;
   private static SamlToken _token;

   @BeforeAll
   static void start() throws Exception {
      Properties settings = new Properties();
      settings.setProperty("sso.user.alice.password", "secret");
      _sso = SsoServer.start(settings);
      // An in-memory trust store, loaded empty, holding only the SSO server's TLS certificate.
      _trustStore = KeyStore.getInstance("PKCS12");
      _trustStore.load(null, null);
      _trustStore.setCertificateEntry("sso", _sso.getSslCertificate());
      // The token is bound to this certificate, so only requests signed with its private key
      // should verify.
      _holder = CertificateGenerator.generateCertificate("CN=alice", 1);
      _token = new ClientHelperImpl(_sso.getAdminUri().toURL(), _sso.getStsUrl(), _trustStore, null, null)
            .acquireHolderOfKeyToken("alice", "secret", _holder.getCertificate(), _holder.getPrivateKey(), 600);

      File file = _dir.resolve("bundle.txt").toFile();
      Files.write(file.toPath(), "bundle data".getBytes(StandardCharsets.UTF_8));
      // The manager fetches certificates through an anonymous admin client, which the first test
      // shows is enough to read the signing certificate.
      _certManager = new StsCertManagerImpl(
            AdminClientUtil.createAdminClientAnonymous(_sso.getAdminUri(), _trustStore, null, null));

      _tomcat = new Tomcat();
      _tomcat.setBaseDir(_dir.toString());
      // Port 0 picks a free port. getConnector() creates the connector, and the real port is later
      // read from it.
      _tomcat.setPort(0);
      _tomcat.getConnector();
      Context context = _tomcat.addContext("", null);
      // The servlet serves this file as text/plain and checks tokens against the certificates the
      // manager holds.
      Tomcat.addServlet(context, "file",
            new SsoAuthenticatedFileServlet(file.getPath(), "text/plain", true, _certManager));
      context.addServletMappingDecoded("/file", "file");
      _tomcat.start();
   }

   @AfterAll
   static void stop() throws Exception {
      _tomcat.stop();
      _tomcat.destroy();
      _sso.stop();
   }

   @Test
   void certManagerFetchesStsSigningCertificatesFromSsoAdmin() {
      // Both the anonymous admin client and an AdminHelper must yield exactly one certificate, the
      // SSO signing one.
      assertEquals(Collections.singletonList(_sso.getSigningCertificate()), _certManager.getStsCertificates());
      assertEquals(Collections.singletonList(_sso.getSigningCertificate()),
            new StsCertManagerImpl(new AdminHelper(_sso.getAdminUri(), _trustStore)).getStsCertificates());
   }

   @Test
   void servesFileForSignedRequestAndRefusesTamperedOne() throws Exception {
      String url = "http://localhost:" + _tomcat.getConnector().getLocalPort() + "/file";
      try (CloseableHttpClient http = HttpClients.createDefault()) {
         HttpResponse served = http.execute(signed(url));
         assertEquals(200, served.getStatusLine().getStatusCode());
         // The header carries only the file name, not its directory.
         assertEquals("attachment; filename=\"bundle.txt\"", served.getFirstHeader("Content-Disposition").getValue());
         assertEquals("bundle data", EntityUtils.toString(served.getEntity()));

         // signed for another path, sent to the file's
         HttpGet tampered = signed(url + "x");
         // The signature headers were computed for /filex. Sending them to /file must fail
         // verification, which shows the signature covers the path.
         tampered.setURI(new URI(url));
         HttpResponse refused = http.execute(tampered);
         assertEquals(401, refused.getStatusLine().getStatusCode());
         // A refused request gets 401 with an empty body.
         assertArrayEquals(new byte[0], EntityUtils.toByteArray(refused.getEntity()));

         // With no signature headers at all the answer is also 401. consume releases the
         // connection for reuse.
         HttpResponse unsigned = http.execute(new HttpGet(url));
         assertEquals(401, unsigned.getStatusLine().getStatusCode());
         EntityUtils.consume(unsigned.getEntity());
      }
   }

   @Test
   void refetchesStsCertificatesWhenTokenDoesNotVerifyAgainstCachedOnes() throws Exception {
      // stale cache: the holder's own certificate instead of the STS's
      _certManager.setStsCertificates(Collections.singletonList(_holder.getCertificate()), false);
      String url = "http://localhost:" + _tomcat.getConnector().getLocalPort() + "/file";
      try (CloseableHttpClient http = HttpClients.createDefault()) {
         // The token cannot verify against the planted certificate, so a 200 means the servlet had
         // the manager refetch from SSO.
         HttpResponse served = http.execute(signed(url));
         assertEquals(200, served.getStatusLine().getStatusCode());
         EntityUtils.consume(served.getEntity());
      }
      // The refetch replaced the planted certificate in the cache.
      assertEquals(Collections.singletonList(_sso.getSigningCertificate()), _certManager.getStsCertificates());
   }

   /**
    * Wraps the GET in SsoOverRestRequest so calcAuthHeader can sign it with the holder's private
    * key and token. The computed headers are then set on the same GET.
    */
   private static HttpGet signed(String url) throws Exception {
      HttpGet get = new HttpGet(url);
      Map<String, String> headers = SsoOverRestHelper.calcAuthHeader(new SsoOverRestRequest(get),
            _holder.getPrivateKey(), _token, 1024);
      // set rather than add, so each header name appears once.
      headers.forEach(get::setHeader);
      return get;
   }
}
