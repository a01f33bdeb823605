/*
 * Loads the data service from dataservice.xml once for all tests, backed by a local SSO server
 * with the account alice/secret, and drives its logins over HTTP. It covers session tickets,
 * two-round certificate login with RSA and EC keys, and MOB Basic login. It also checks that an
 * expired SAML token is refused, and that an SSO server whose certificate is not in the VECS
 * trusted roots is refused. start sets every system property before the Spring context is built.
 * stop closes the context and the SSO server, clears the properties and puts back any earlier
 * vecs.dir.
 */
package com.vmware.vim.vcauthenticate.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.common.sso.CertificateGenerator;
import com.vmware.cis.common.sso.impl.ClientHelperImpl;
import com.vmware.vim.binding.dataservice.authentication.SessionManager;
import com.vmware.vim.binding.dataservice.fault.NotAuthenticatedFault;
import com.vmware.vim.binding.dataservice.version.version3;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.dataservices.SessionManagerMo;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.server.SsoServer;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.impl.AllowAllThumbprintVerifier;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vim.vmomi.server.http.impl.TcServer;
import com.vmware.vim.vmomi.server.session.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The login servlet, the login helper and the MOB login of the data service, as the shipped
 * XML wires them, over HTTP.
 */
class AuthenticationHelperTest {
   /**
    * Local SSO server started with one user, alice, whose password is secret. Its admin and STS
    * URIs reach the service through system properties.
    */
   private static SsoServer _sso;
   private static ClassPathXmlApplicationContext _context;
   /**
    * Certificate and key from CertificateGenerator, stored as a trusted entry of the login trust
    * store. certificateLogin signs for it with SHA256withRSA, as it does for any key whose
    * algorithm is not EC.
    */
   private static CertificateGenerator.CertificateAndPrivateKey _trusted;
   /**
    * Self-signed P-256 certificate and its key, also trusted by the login trust store, which
    * drives the SHA256withECDSA path of certificateLogin.
    */
   private static CertificateGenerator.CertificateAndPrivateKey _trustedEc;
   /**
    * Temporary PKCS12 file named to the service by dataservice.login.trustStore and deleted in
    * stop.
    */
   private static File _trustStore;
   /**
    * Port actually bound by the httpServer bean, since dataservice.port is set to 0.
    */
   private static int _port;
   /** The VECS directory trusting the SSO server, and the one set before */
   private static Path _vecs;
   /**
    * Null when vecs.dir was unset, in which case stop leaves it cleared.
    */
   private static String _vecsBefore;

   @BeforeAll
   static void start() throws Exception {
      Properties settings = new Properties();
      settings.setProperty("sso.user.alice.password", "secret");
      _sso = SsoServer.start(settings);
      _trusted = CertificateGenerator.generateCertificate("CN=trusted client", 1);
      KeyStore trustStore = KeyStore.getInstance("PKCS12");
      // A KeyStore must be loaded before entries can be set, and loading from null creates an
      // empty store.
      trustStore.load(null, null);
      trustStore.setCertificateEntry("client", _trusted.getCertificate());
      KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
      ec.initialize(256);
      KeyPair keys = ec.generateKeyPair();
      X500Name dn = new X500Name("CN=trusted EC client");
      // Issuer and subject are the same name and the certificate is signed with its own key, so it
      // is self-signed. It has serial number 1 and is valid from now for 86400000 ms, that is 24
      // hours.
      X509Certificate ecCert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(dn,
            BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L), dn, keys.getPublic())
            .build(new JcaContentSignerBuilder("SHA256withECDSA").build(keys.getPrivate())));
      _trustedEc = new CertificateGenerator.CertificateAndPrivateKey(ecCert, keys.getPrivate());
      trustStore.setCertificateEntry("ec client", ecCert);
      _trustStore = File.createTempFile("login-trust", ".p12");
      try (OutputStream out = new FileOutputStream(_trustStore)) {
         trustStore.store(out, "changeit".toCharArray());
      }
      // All of these are set before the context is created, so the beans built from
      // dataservice.xml see them when they start. A port of 0 leaves the choice to the system, and
      // the bound HTTP port is read back afterwards.
      System.setProperty("sso.admin.uri", _sso.getAdminUri().toString());
      System.setProperty("sso.sts.uri", _sso.getStsUrl().toString());
      System.setProperty("dataservice.port", "0");
      System.setProperty("dataservice.vapi.port", "0");
      System.setProperty("dataservice.login.trustStore", _trustStore.getPath());
      // The service's VECS directory trusts the SSO server's TLS certificate. setProperty returns
      // the earlier value, which is kept for stop.
      _vecs = trustedRoots(_sso.getSslCertificate());
      _vecsBefore = System.setProperty("vecs.dir", _vecs.toString());
      // Building the context starts the service, and every test shares this one instance.
      _context = new ClassPathXmlApplicationContext("dataservice.xml");
      _port = ((TcServer) _context.getBean("httpServer")).getPort();
   }

   @AfterAll
   static void stop() {
      // The context is closed before the SSO server stops, and the properties are cleared only
      // after both have shut down.
      _context.close();
      _sso.stop();
      _trustStore.delete();
      for (String p : new String[] { "sso.admin.uri", "sso.sts.uri", "dataservice.port",
            "dataservice.vapi.port", "dataservice.login.trustStore", "vecs.dir" }) {
         System.clearProperty(p);
      }
      if (_vecsBefore != null) {
         System.setProperty("vecs.dir", _vecsBefore);
      }
   }

   @Test
   void ticketOfAPasswordLoginLogsASecondClientInOnce() throws Exception {
      Client first = Client.Factory.createClient(
            URI.create("http://localhost:" + _port + "/invsvc/vmomi/sdk/"), version3.class,
            HttpClientConfiguration.Factory.newInstance());
      BlockingFuture<Void> login = new BlockingFuture<>();
      first.createStub(SessionManager.class,
            new ManagedObjectReference("InventoryServiceSessionManager", "sessionManager")).login("alice", "secret", login);
      login.get();
      // The session id of the password login, sent as the vmware_soap_session cookie, identifies
      // the caller to acquireTicket, and the response body is the ticket.
      String cookie = "vmware_soap_session=" + first.getBinding().getSession().getId();
      HttpResponse<String> ticket = send(HttpClient.newHttpClient(),
            login("acquireTicket").header("Cookie", cookie));
      assertEquals(200, ticket.statusCode());

      // A CookieManager keeps the session cookie. After loginByTicket, the empty action, which
      // answers 401 until the session is logged in, therefore turns from 401 to 200.
      HttpClient second = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
      assertEquals(401, send(second, login("")).statusCode());
      assertEquals(200, send(second, login("loginByTicket?ticket=" + ticket.body())).statusCode());
      assertEquals(200, send(second, login("")).statusCode());

      // A ticket works only once: for a fresh client the already used ticket, an unknown ticket
      // and the status check all give 401.
      HttpClient third = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
      assertEquals(401, send(third, login("loginByTicket?ticket=" + ticket.body())).statusCode());
      assertEquals(401, send(third, login("loginByTicket?ticket=made-up")).statusCode());
      assertEquals(401, send(third, login("")).statusCode());
   }

   @Test
   void certificateLoginNeedsTheKeyOfATrustedCertificate() throws Exception {
      HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
      // Round one sends the certificate and round two its signature of the challenge. The cookie
      // of the logged-in session then passes the status check.
      assertEquals(200, certificateLogin(client, _trusted));
      assertEquals(200, send(client, login("")).statusCode());

      // A certificate missing from the trust store is refused even with its matching key.
      CertificateGenerator.CertificateAndPrivateKey other =
            CertificateGenerator.generateCertificate("CN=other client", 1);
      assertEquals(401, certificateLogin(HttpClient.newBuilder().cookieHandler(new CookieManager()).build(),
            other));
      // the trusted certificate with another key
      assertEquals(401, certificateLogin(HttpClient.newBuilder().cookieHandler(new CookieManager()).build(),
            new CertificateGenerator.CertificateAndPrivateKey(_trusted.getCertificate(), other.getPrivateKey())));
   }

   @Test
   void certificateLoginTakesAnEcKey() throws Exception {
      HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
      // The EC key makes certificateLogin sign with SHA256withECDSA, and the service accepts it as
      // it accepts an RSA signature.
      assertEquals(200, certificateLogin(client, _trustedEc));
      assertEquals(200, send(client, login("")).statusCode());
   }

   @Test
   void expiredTokenIsRefused() throws Exception {
      // Requests a bearer token for alice straight from the STS, and the wait below lets it expire
      // before it is checked.
      SamlToken token = new ClientHelperImpl(_sso.getAdminUri().toURL(), _sso.getStsUrl(), null, null,
            new AllowAllThumbprintVerifier()).acquireBearerToken("alice", "secret".toCharArray(), 1);
      Thread.sleep(1500);
      // A fresh session that is not logged in, taken from the server's session manager bean.
      // Calling loginBySamlToken directly skips HTTP, and the refused login returns false and
      // leaves the session without auth data.
      Session session = _context.getBean("sessionManager",
            com.vmware.vim.vmomi.server.session.SessionManager.class).createSession();
      assertFalse(_context.getBean("authHelper", AuthenticationHelper.class).loginBySamlToken(session, token));
      assertNull(session.getAuthData());
   }

   @Test
   void mobLogsInWithSsoPasswordOnly() throws Exception {
      // Each mob call uses a client without a cookie handler, so every request authenticates with
      // its own Basic header. The 200 page lists the AuthorizationService object.
      assertEquals(200, mob("alice:secret").statusCode());
      assertTrue(mob("alice:secret").body().contains("AuthorizationService"));
      assertEquals(401, mob("alice:wrong").statusCode());
   }

   @Test
   void ssoServerOutsideTheTrustedRootsIsRefused() throws Exception {
      // vecs.dir now points at roots that hold only the client certificate, not the SSO server's.
      // Because it changes after the context started, these checks rely on the service reading it
      // per call. All three login paths must then fail: the STS trust chain lookup throws, the
      // vmomi login ends in NotAuthenticatedFault and the MOB answers 401.
      System.setProperty("vecs.dir", trustedRoots(_trusted.getCertificate()).toString());
      try {
         assertThrows(IllegalStateException.class,
               () -> _context.getBean("sessionManagerMo", SessionManagerMo.class).getStsTrustChain());
         BlockingFuture<Void> login = new BlockingFuture<>();
         Client.Factory.createClient(URI.create("http://localhost:" + _port + "/invsvc/vmomi/sdk/"), version3.class,
               HttpClientConfiguration.Factory.newInstance()).createStub(SessionManager.class,
               new ManagedObjectReference("InventoryServiceSessionManager", "sessionManager")).login("alice", "secret", login);
         assertInstanceOf(NotAuthenticatedFault.class, assertThrows(ExecutionException.class, login::get).getCause());
         assertEquals(401, mob("alice:secret").statusCode());
      } finally {
         // Restored even when an assertion fails, so the other tests still see the SSO server as
         // trusted.
         System.setProperty("vecs.dir", _vecs.toString());
      }
   }

   /** A VECS directory whose store TRUSTED_ROOTS holds this certificate. */
   private static Path trustedRoots(X509Certificate cert) throws Exception {
      // Each call makes a new temporary directory holding TRUSTED_ROOTS.p12, a PKCS12 store with
      // the one certificate under alias root and password changeit.
      Path dir = Files.createTempDirectory("vecs");
      KeyStore roots = KeyStore.getInstance("PKCS12");
      roots.load(null, null);
      roots.setCertificateEntry("root", cert);
      try (OutputStream out = Files.newOutputStream(dir.resolve("TRUSTED_ROOTS.p12"))) {
         roots.store(out, "changeit".toCharArray());
      }
      return dir;
   }

   /** Both rounds: the certificate, then the signature of the challenge; the last status. */
   private static int certificateLogin(HttpClient client, CertificateGenerator.CertificateAndPrivateKey cert)
         throws Exception {
      // Round one sends Authorization CERT with the Base64 DER certificate. The service is
      // expected to answer 401 with a challenge header, and any other answer, such as 401 without
      // a challenge, is returned as the final status.
      HttpResponse<String> first = send(client, login("loginByCertificate").header("Authorization",
            "CERT " + Base64.getEncoder().encodeToString(cert.getCertificate().getEncoded())));
      String challenge = first.headers().firstValue(AuthenticationHelper.CHALLENGE_HEADER).orElse(null);
      if (first.statusCode() != 401 || challenge == null) {
         return first.statusCode();
      }
      // EC keys sign with SHA256withECDSA and all others with SHA256withRSA, over the
      // Base64-decoded challenge bytes. The signature goes back Base64-encoded on the same client,
      // whose cookie handler carries any cookie set in round one.
      Signature signature = Signature.getInstance(
            cert.getPrivateKey().getAlgorithm().equals("EC") ? "SHA256withECDSA" : "SHA256withRSA");
      signature.initSign(cert.getPrivateKey());
      signature.update(Base64.getDecoder().decode(challenge));
      return send(client, login("loginByCertificate").header("Authorization",
            "CERT " + Base64.getEncoder().encodeToString(signature.sign()))).statusCode();
   }

   private static HttpRequest.Builder login(String action) {
      // An empty action posts to /vcauthenticate/ itself, which the tests use to check whether the
      // client's session is logged in. The builder is returned so callers can add headers.
      return HttpRequest.newBuilder(URI.create("http://localhost:" + _port + "/vcauthenticate/" + action))
            .POST(HttpRequest.BodyPublishers.noBody());
   }

   private static HttpResponse<String> send(HttpClient client, HttpRequest.Builder request) throws Exception {
      // Reads the whole body as a String, which holds the ticket for acquireTicket.
      return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
   }

   private static HttpResponse<String> mob(String userPassword) throws Exception {
      // Sends a GET to /mob on a new client without cookies. The Basic credentials are
      // user:password in UTF-8, Base64-encoded.
      return send(HttpClient.newHttpClient(), HttpRequest.newBuilder(URI.create("http://localhost:" + _port + "/mob"))
            .header("Authorization", "Basic " + Base64.getEncoder()
                  .encodeToString(userPassword.getBytes(StandardCharsets.UTF_8))));
   }
}
