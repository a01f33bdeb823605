/*
 * Runs a vAPI HTTP server whose session service delegates login, logout and keepAlive to
 * VlsiBackedSessionManager, with a SAML signature check and two authentication handlers in front.
 * A client logs in with a holder-of-key token signed by the holder's key, gets a session id, and
 * then uses only that id for keepAlive and logout. The session helper turns token claims into
 * session auth data whose principal lists groups as name@domain. The proxied UserSessionManager
 * records each principal whose connection is removed, which is how logout is observed. Further
 * tests cover a wrong signing key, a missing token and a stale certificate cache.
 */
package com.vmware.cis.services.common.vapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vmware.cis.authorization.UserSessionManager;
import com.vmware.cis.authorization.impl.SessionAuthDataImpl;
import com.vmware.cis.common.sso.AdminClientUtil;
import com.vmware.cis.common.sso.CertificateGenerator;
import com.vmware.cis.common.sso.CertificateGenerator.CertificateAndPrivateKey;
import com.vmware.cis.common.sso.impl.ClientHelperImpl;
import com.vmware.cis.component.SessionManager;
import com.vmware.cis.component.SessionManagerApiInterface;
import com.vmware.cis.component.SessionManagerProvider;
import com.vmware.cis.core.Principal;
import com.vmware.cis.core.SimplePrincipal;
import com.vmware.cis.services.common.sso.StsCertManagerImpl;
import com.vmware.cis.services.common.vapi.sessions.impl.VlsiBackedSessionManager;
import com.vmware.vapi.bindings.StubConfiguration;
import com.vmware.vapi.bindings.StubFactory;
import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.cis.authn.SamlTokenAuthnHandler;
import com.vmware.vapi.cis.authn.SecurityContextFactory;
import com.vmware.vapi.core.ExecutionContext.SecurityContext;
import com.vmware.vapi.standin.VapiHttpClient;
import com.vmware.vapi.standin.VapiHttpServer;
import com.vmware.vapi.std.errors.Unauthenticated;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.server.SsoServer;
import com.vmware.vim.vmomi.server.session.Session;

import java.lang.reflect.Proxy;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * vAPI sessions backed by vmomi sessions (VlsiBackedSessionManager) on the vAPI stand-in,
 * the SAML login checked by SamlSignatureVerificationProcessor against the certificates of
 * StsCertManagerImpl.
 */
class VapiSamlSessionTest {
   private static SsoServer _sso;
   private static VapiHttpServer _server;
   private static StsCertManagerImpl _certManager;
   private static VlsiBackedSessionManager _sessions;
   /**
    * Principals passed to removeConnection, appended in call order. The logout test expects
    * exactly one.
    */
   private static final List<Principal> _closed = new ArrayList<>();
   private static CertificateAndPrivateKey _holder;
   private static SamlToken _token;
   private static StubFactory _stubs;

   @BeforeAll
   static void start() throws Exception {
      Properties settings = new Properties();
      settings.setProperty("sso.user.alice.password", "secret");
      settings.setProperty("sso.user.alice.groups", "Administrators");
      _sso = SsoServer.start(settings);
      KeyStore trustStore = KeyStore.getInstance("PKCS12");
      trustStore.load(null, null);
      trustStore.setCertificateEntry("sso", _sso.getSslCertificate());
      _holder = CertificateGenerator.generateCertificate("CN=alice", 1);
      _token = new ClientHelperImpl(_sso.getAdminUri().toURL(), _sso.getStsUrl(), trustStore, null, null)
            .acquireHolderOfKeyToken("alice", "secret", _holder.getCertificate(), _holder.getPrivateKey(), 600);
      _certManager = new StsCertManagerImpl(
            AdminClientUtil.createAdminClientAnonymous(_sso.getAdminUri(), trustStore, null, null));

      // A JDK dynamic proxy implementing UserSessionManager. Every method returns null, and
      // removeConnection also records its first argument.
      UserSessionManager users = (UserSessionManager) Proxy.newProxyInstance(
            VapiSamlSessionTest.class.getClassLoader(), new Class<?>[] { UserSessionManager.class },
            (proxy, method, args) -> {
               if (method.getName().equals("removeConnection")) {
                  _closed.add((Principal) args[0]);
               }
               return null;
            });
      _sessions = new VlsiBackedSessionManager();
      // The vmomi SessionManager is written out in full because the vAPI SessionManager is
      // imported under the same simple name.
      _sessions.setSessionManager(new com.vmware.vim.vmomi.server.session.SessionManager());
      // Called with the new session and the token. It builds the auth data from the token's
      // subject and groups, then returns true.
      _sessions.setVlsiSessionHelper((session, token) -> {
         List<Principal> groups = new ArrayList<>();
         token.getGroupList().forEach(g -> groups.add(new SimplePrincipal(g.getName() + "@" + g.getDomain(), true)));
         session.setAuthData(new SessionAuthDataImpl(new SimplePrincipal(token.getSubjectNameId(), false, groups), users));
         return true;
      });
      // Port 0 picks a free port. Requests pass the SAML signature processor, which checks them
      // against _certManager's certificates; the token handler and then the session handler are
      // registered after it, in this order.
      _server = new VapiHttpServer(0)
            .register(new SessionManagerApiInterface(new SessionManagerProvider() {
               @Override
               public void login(AsyncContext<char[]> ctx) {
                  _sessions.login(ctx);
               }

               @Override
               public void logout(AsyncContext<Void> ctx) {
                  _sessions.logout(ctx);
               }

               @Override
               public void keepAlive(AsyncContext<Void> ctx) {
                  _sessions.keepAlive(ctx);
               }
            }))
            .addRequestProcessor(new SamlSignatureVerificationProcessor(_certManager))
            .addAuthenticationHandler(new SamlTokenAuthnHandler())
            .addAuthenticationHandler(_sessions)
            .start();
      // Every stub made from this factory talks to the same server URI.
      _stubs = new StubFactory(new VapiHttpClient(_server.getUri()));
   }

   @AfterAll
   static void stop() {
      _server.close();
      _sso.stop();
   }

   @Test
   void samlLoginOpensSessionUsableUntilLogout() {
      // The security context carries the token and signs with the holder's key. login returns the
      // session id as chars.
      char[] sessionId = stub(SecurityContextFactory.createSamlSecurityContext(_token, _holder.getPrivateKey())).login();

      Session session = _sessions.getSession(new String(sessionId));
      // The user name is the token's subject, alice in domain sso.local.
      assertEquals("alice@sso.local", session.getAuthData().getUser());
      assertEquals(Collections.singletonList(new SimplePrincipal("Administrators@sso.local", true)),
            ((SimplePrincipal) ((SessionAuthDataImpl) session.getAuthData()).getPrincipal()).getGroups());
      // A second stub that authenticates by session id alone, with no token.
      SessionManager inSession = stub(SecurityContextFactory.createSessionSecurityContext(sessionId));
      inSession.keepAlive();

      inSession.logout();
      assertEquals(Collections.singletonList(new SimplePrincipal("alice@sso.local", false)), _closed);
      // Once the session is logged out, its id no longer authenticates.
      assertThrows(Unauthenticated.class, inSession::keepAlive);
   }

   @Test
   void refusesRequestSignedWithAnotherKey() throws Exception {
      CertificateAndPrivateKey other = CertificateGenerator.generateCertificate("CN=mallory", 1);
      // The same token signed with a key it is not bound to, so the signature check must reject
      // the login.
      SessionManager forged = stub(SecurityContextFactory.createSamlSecurityContext(_token, other.getPrivateKey()));
      assertThrows(Unauthenticated.class, forged::login);
   }

   @Test
   void refusesLoginWithoutToken() {
      // A stub with no security context, so login has nothing to authenticate with.
      assertThrows(Unauthenticated.class, _stubs.createStub(SessionManager.class)::login);
   }

   @Test
   void refetchesStsCertificatesWhenTokenDoesNotVerifyAgainstCachedOnes() {
      // Plants the holder's certificate as the only STS certificate. The login below then succeeds
      // only because the certificates are fetched again from SSO.
      _certManager.setStsCertificates(Collections.singletonList(_holder.getCertificate()), false);
      char[] sessionId = stub(SecurityContextFactory.createSamlSecurityContext(_token, _holder.getPrivateKey())).login();
      assertEquals("alice@sso.local", _sessions.getSession(new String(sessionId)).getAuthData().getUser());
   }

   /**
    * Builds a SessionManager stub whose calls carry the given security context.
    */
   private static SessionManager stub(SecurityContext securityContext) {
      return _stubs.createStub(SessionManager.class, new StubConfiguration(securityContext));
   }
}
