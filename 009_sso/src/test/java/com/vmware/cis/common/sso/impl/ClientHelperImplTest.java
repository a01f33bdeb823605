/*
 * Starts an in-process SSO server with one user, alice, in the Administrators group. Checks that
 * ClientHelperImpl gets a bearer token for her with the right subject, group and lifetime, and
 * that a wrong password is rejected. One server is shared by the class and stopped after all
 * tests.
 */
package com.vmware.cis.common.sso.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.exception.TokenRequestRejectedException;
import com.vmware.vim.sso.server.SsoServer;

import java.security.KeyStore;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClientHelperImplTest {
   private static SsoServer _sso;

   @BeforeAll
   static void startSso() throws Exception {
      Properties settings = new Properties();
      settings.setProperty("sso.user.alice.password", "secret");
      settings.setProperty("sso.user.alice.groups", "Administrators");
      _sso = SsoServer.start(settings);
   }

   @AfterAll
   static void stopSso() {
      _sso.stop();
   }

   @Test
   void acquiresBearerTokenForUserAndRefusesWrongPassword() throws Exception {
      // The helper learns the STS signing certificates through the admin service and checks the
      // token against them.
      KeyStore trustStore = KeyStore.getInstance("JKS");
      trustStore.load(null, null);
      // The trust store holds only the server's SSL certificate. The two trailing nulls passed to
      // the helper are left as they stand.
      trustStore.setCertificateEntry("sso", _sso.getSslCertificate());
      ClientHelperImpl helper = new ClientHelperImpl(_sso.getAdminUri().toURL(),
            _sso.getStsUrl(), trustStore, null, null);

      long before = System.currentTimeMillis();
      SamlToken token = helper.acquireBearerToken("alice", "secret".toCharArray(), 600);

      assertEquals(new PrincipalId("alice", "sso.local"), token.getSubject());
      assertTrue(token.getGroupList().contains(new PrincipalId("Administrators", "sso.local")));
      // A bearer token carries no confirmation certificate, unlike the holder-of-key tokens that
      // SsoClient asks for.
      assertNull(token.getConfirmationCertificate());
      long expires = token.getExpirationTime().getTime();
      // The expiry must lie between before + 600000 ms and now + 600000 ms. For example, with
      // before = t and a request taking 40 ms, any expiry from t + 600000 to t + 600040 passes,
      // which allows for the request time.
      assertTrue(expires >= before + 600_000L && expires <= System.currentTimeMillis() + 600_000L);
      assertThrows(TokenRequestRejectedException.class,
            () -> helper.acquireBearerToken("alice", "wrong".toCharArray(), 600));
   }
}
