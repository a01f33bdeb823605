/*
 * Tests the SSO client classes against an SSO server started once for the class, with one user in
 * the Administrators group. Setup builds a JKS trust store holding the server's TLS certificate
 * and gives it to both the client-helper factory and the admin-client factory. Endpoints are read
 * from the running server whenever they are asked for. One test gets bearer tokens by password.
 * The other registers a solution user through the admin API, gets a token by certificate, signs a
 * request with it, and verifies that request with SsoOverRestVerifierUtil, which gets STS
 * certificates through SsoAdminProviderImpl.
 */
package com.vmware.cis.license.server.common.sso;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.common.sso.CertificateGenerator;
import com.vmware.cis.common.sso.SsoOverRestRequest;
import com.vmware.cis.license.server.common.sso.impl.SsoAdminClientFactoryImpl;
import com.vmware.cis.license.server.common.sso.impl.SsoAdminProviderImpl;
import com.vmware.cis.license.server.common.sso.impl.SsoBearerTokenProviderImpl;
import com.vmware.cis.license.server.common.sso.impl.SsoClientHelperFactoryImpl;
import com.vmware.cis.license.server.common.sso.impl.SsoClientHelperProviderImpl;
import com.vmware.cis.license.server.common.sso.servlet.SsoOverRestVerifierUtil;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.SolutionDetails;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.http.Request;
import com.vmware.vim.sso.server.SsoServer;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SsoGlueTest {
   private static SsoServer _sso;
   private static ExecutorService _executor;
   private static SsoClientHelperProviderImpl _clientHelperProvider;
   private static SsoAdminClientFactoryImpl _adminClientFactory;
   private static KeyStore _trustStore;

   @BeforeAll
   static void startSso() throws Exception {
      Properties settings = new Properties();
      settings.setProperty("sso.user.alice.password", "secret");
      settings.setProperty("sso.user.alice.groups", "Administrators");
      _sso = SsoServer.start(settings);

      _trustStore = KeyStore.getInstance("JKS");
      // Loading with null creates an empty keystore; a KeyStore must be loaded before
      // setCertificateEntry can be used.
      _trustStore.load(null, null);
      _trustStore.setCertificateEntry("sso", _sso.getSslCertificate());
      _executor = Executors.newSingleThreadExecutor();
      SsoClientHelperFactoryImpl helperFactory = new SsoClientHelperFactoryImpl(_executor);
      helperFactory.setTrustStore(_trustStore);
      _clientHelperProvider = new SsoClientHelperProviderImpl(endpoints(), null, helperFactory);
      _adminClientFactory = new SsoAdminClientFactoryImpl();
      _adminClientFactory.setTrustStore(_trustStore);
   }

   @AfterAll
   static void stopSso() {
      _executor.shutdownNow();
      _sso.stop();
   }

   @Test
   void bearerTokenProviderSignsInUserAndRefusesWrongPassword() throws Exception {
      SsoBearerTokenProviderImpl provider = new SsoBearerTokenProviderImpl(_clientHelperProvider);

      SamlToken token = provider.acquireBearerToken("alice", "secret", 600);

      // The subject's domain is the server's system domain, the same value that getSystemDomain
      // returns in the other test.
      assertEquals(new PrincipalId("alice", "sso.local"), token.getSubject());
      // A wrong password surfaces as SsoProviderException rather than as a null token.
      assertThrows(SsoProviderException.class,
            () -> provider.acquireBearerToken("alice", "wrong", 600));
   }

   @Test
   void verifiesRequestSignedBySolutionUserAgainstStsCertificatesFromAdmin() throws Exception {
      // A solution user registered through the admin service signs in with its certificate and
      // signs a request; the verifier gets the STS certificates through the admin provider.
      SamlToken adminToken = _clientHelperProvider.getClientHelper()
            .acquireBearerToken("alice", "secret".toCharArray(), 600);
      // This fresh certificate is what the solution user created below is bound to, and its
      // private key signs both the token request and the HTTP request.
      CertificateGenerator.CertificateAndPrivateKey solution =
            CertificateGenerator.generateCertificate("CN=license-service", 1);
      // The admin call is authenticated with alice's bearer token, and it registers the generated
      // certificate under the solution user license-service.
      AdminClientUtil.createAdminClient(adminToken, null, _sso.getAdminUri(), _trustStore, null,
            null)
            .getPrincipalManagement().createLocalSolutionUser("license-service",
                  new SolutionDetails(solution.getCertificate(), "license service"));
      // Only the holder of the registered certificate's private key can get this token, and the
      // token is the one embedded in the signed headers below.
      SamlToken hokToken = _clientHelperProvider.getClientHelper()
            .acquireTokenByCertificate(solution.getCertificate(), solution.getPrivateKey(), 600);
      // A separate admin provider built from the same endpoints, so the verifier fetches STS
      // certificates from the live server.
      SsoAdminProviderImpl adminProvider =
            new SsoAdminProviderImpl(endpoints(), null, _adminClientFactory);
      assertEquals("sso.local", adminProvider.getSystemDomain());

      String url = "https://localhost:8443/files/report";
      // The headers sign the method, URL and body "payload" with the solution key and carry
      // hokToken; the verifier must reproduce exactly these values from the request.
      Map<String, String> headers = com.vmware.cis.common.sso.SsoOverRestHelper.calcAuthHeader(
            new SsoOverRestRequest(Request.Method.POST, new URL(url), "payload"),
            solution.getPrivateKey(), hokToken, 1000);
      SamlToken verified = SsoOverRestVerifierUtil.verifySecurityHeader(request(url, headers),
            "payload".getBytes(StandardCharsets.UTF_8), adminProvider, 60, 300);

      assertEquals(new PrincipalId("license-service", "sso.local"), verified.getSubject());
      // isSolution tells a token of a solution user from a token of a person user.
      assertTrue(verified.isSolution());
      // HTTPS on its default port, no X-Forwarded-Proto: the client signed port 443
      String defaultPortUrl = "https://localhost/files/report";
      Map<String, String> defaultPortHeaders = com.vmware.cis.common.sso.SsoOverRestHelper.calcAuthHeader(
            new SsoOverRestRequest(Request.Method.POST, new URL(defaultPortUrl), "payload"),
            solution.getPrivateKey(), hokToken, 1000);
      // This URL has no port, so verification only passes if the verifier fills in port 443 the
      // same way the signing side did.
      assertTrue(SsoOverRestVerifierUtil.verifySecurityHeader(request(defaultPortUrl, defaultPortHeaders),
            "payload".getBytes(StandardCharsets.UTF_8), adminProvider, 60, 300).isSolution());
      // The same headers with a different body fail, because the signature covers the body bytes.
      assertThrows(SsoOverRestVerifierUtil.SsoAuthException.class,
            () -> SsoOverRestVerifierUtil.verifySecurityHeader(request(url, headers),
                  "tampered".getBytes(StandardCharsets.UTF_8), adminProvider, 60, 300));
   }

   /**
    * Each call reads the URL from _sso, so the provider always reflects the running server.
    */
   private static SsoEndpointProvider endpoints() {
      return new SsoEndpointProvider() {
         @Override
         public URI getStsEndpoint() {
            return URI.create(_sso.getStsUrl().toString());
         }

         @Override
         public URI getAdminEndpoint() {
            return _sso.getAdminUri();
         }
      };
   }

   /**
    * The proxy answers only the five methods listed, always reporting POST and UTF-8. Any other
    * call throws UnsupportedOperationException, so if the verifier starts using more of the
    * request, it shows up here as that exception.
    */
   private static HttpServletRequest request(String url, Map<String, String> headers) {
      return (HttpServletRequest) Proxy.newProxyInstance(SsoGlueTest.class.getClassLoader(),
            new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
               switch (method.getName()) {
               case "getHeader":
                  return headers.get(args[0]);
               case "getRequestURL":
                  return new StringBuffer(url);
               case "getRequestURI":
                  return new URL(url).getPath();
               case "getMethod":
                  return "POST";
               case "getCharacterEncoding":
                  return "UTF-8";
               default:
                  throw new UnsupportedOperationException(method.getName());
               }
            });
   }
}
