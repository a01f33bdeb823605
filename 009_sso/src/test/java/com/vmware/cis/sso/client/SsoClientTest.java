/*
 * Starts one in-process SSO server for the class with a user, alice, and a solution user, mbcs,
 * whose certificate is written as a PEM file in a temporary directory. The first test builds
 * SsoClient from a ServiceInfo with admin and STS endpoints, then checks a password login, the key
 * binding and an authenticated admin call. The second builds it from urls and a trust store, logs
 * in by certificate and renews the token.
 */
package com.vmware.cis.sso.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.common.sso.CertificateGenerator;
import com.vmware.cis.common.sso.CertificateGenerator.CertificateAndPrivateKey;
import com.vmware.vim.binding.cis.cm.ServiceEndPoint;
import com.vmware.vim.binding.impl.cis.cm.ServiceEndPointImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceEndPointTypeImpl;
import com.vmware.vim.binding.impl.cis.cm.ServiceInfoImpl;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.server.SsoServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Signature;
import java.util.Base64;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SsoClient logins against the SSO stand-in, as the tools (007), linked mode (031) and the
 * message bus config service (005) make them.
 */
class SsoClientTest {
   /**
    * Static so that the directory already exists when the static BeforeAll method runs.
    */
   @TempDir
   static Path _dir;
   private static SsoServer _sso;
   private static CertificateAndPrivateKey _solution;

   @BeforeAll
   static void startSso() throws Exception {
      // A new key pair and certificate on every run; the server learns of them only through the
      // PEM file path set below.
      _solution = CertificateGenerator.generateCertificate("CN=mbcs", 1);
      Path pem = _dir.resolve("mbcs.pem");
      // MIME base64 splits the encoding into lines, which gives a usual PEM body between the
      // header and footer lines.
      Files.write(pem, ("-----BEGIN CERTIFICATE-----\n"
            + Base64.getMimeEncoder().encodeToString(_solution.getCertificate().getEncoded())
            + "\n-----END CERTIFICATE-----\n").getBytes(StandardCharsets.US_ASCII));
      Properties settings = new Properties();
      settings.setProperty("sso.user.alice.password", "secret");
      settings.setProperty("sso.user.alice.groups", "Administrators");
      settings.setProperty("sso.solution.mbcs.certificate", pem.toString());
      _sso = SsoServer.start(settings);
   }

   @AfterAll
   static void stopSso() {
      _sso.stop();
   }

   @Test
   void logsInByPasswordThroughSsoServiceInfoWithKeyBoundToken() throws Exception {
      ServiceInfoImpl ssoInfo = new ServiceInfoImpl();
      // Plain base64 DER without PEM markers. SsoClient's trustStore strips marker lines and
      // whitespace before decoding, so both forms are accepted.
      String sslTrust = Base64.getEncoder().encodeToString(_sso.getSslCertificate().getEncoded());
      ssoInfo.setServiceEndPoints(new ServiceEndPoint[] {
            new ServiceEndPointImpl(new String[] { sslTrust }, _sso.getAdminUri(),
                  new ServiceEndPointTypeImpl("vmomi", SsoClient.ADMIN_ENDPOINT_TYPE), null),
            new ServiceEndPointImpl(new String[] { sslTrust }, _sso.getStsUrl().toURI(),
                  new ServiceEndPointTypeImpl("wsTrust", SsoClient.STS_ENDPOINT_TYPE), null) });
      // Each endpoint carries the same SSL trust entry; trustStore adds both, under the aliases
      // sso0 and sso1.
      SsoClient sso = new SsoClient(ssoInfo);

      // login stores state only after a token is acquired, so this failure leaves the client with
      // no last token and no stored login.
      assertThrows(SsoClient.SsoClientException.class, () -> sso.loginUsingPassword("alice", "wrong"));
      SamlToken token = sso.loginUsingPassword("alice", "secret");

      assertEquals(new PrincipalId("alice", "sso.local"), token.getSubject());
      assertEquals(token, sso.lastToken());
      // the token is bound to the key the client keeps
      Signature signature = Signature.getInstance("SHA256withRSA");
      // Signing with lastPrivateKey and verifying with the token's confirmation certificate shows
      // that both belong to one key pair: the key that loginUsingPassword generated.
      signature.initSign(sso.lastPrivateKey());
      signature.update(new byte[] { 1 });
      byte[] signed = signature.sign();
      signature.initVerify(token.getConfirmationCertificate());
      signature.update(new byte[] { 1 });
      assertTrue(signature.verify(signed));
      // the admin client acts with the token (lookups are refused to anonymous clients)
      assertEquals("Administrators",
            sso.createAdminClient().getPrincipalDiscovery().findGroup("Administrators@sso.local").getId().getName());
   }

   @Test
   void logsSolutionUserInByCertificateAndRenewsToken() throws Exception {
      // PKCS12 works as well; the constructor takes any KeyStore type.
      KeyStore trustStore = KeyStore.getInstance("PKCS12");
      trustStore.load(null, null);
      trustStore.setCertificateEntry("sso", _sso.getSslCertificate());
      SsoClient sso = new SsoClient(_sso.getAdminUri().toString(), _sso.getStsUrl().toString(), trustStore);

      SamlToken token = sso.loginUsingCertificate(_solution.getCertificate(), _solution.getPrivateKey());
      assertEquals("mbcs", token.getSubject().getName());
      assertTrue(token.isSolution());

      long before = System.currentTimeMillis();
      // getToken runs the stored certificate login again with the new lifetime. The bound shows
      // the expiry follows the 3600 s asked for, not the 600 s default used for the first token.
      SamlToken renewed = sso.getToken(3600);
      assertEquals(token.getSubject(), renewed.getSubject());
      assertTrue(renewed.getExpirationTime().getTime() >= before + 3_600_000L);
   }
}
