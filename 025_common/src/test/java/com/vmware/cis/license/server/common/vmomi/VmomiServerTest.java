/*
 * Builds a vmomi server and an SSO server for each test and drives them through a vmomi client.
 * The SSO server comes first, because the endpoints and trust store are taken from it. The token
 * provider, the login helper and the authenticator share one fault factory, so every refusal
 * reaches the client as SecurityError. An adapter server with an authentication activation
 * validator gets a session object and the system management object registered by
 * AdapterServerRegistrar. A TcServer on a free port serves it under /ls/sdk, started through
 * ServerLifecycleManager. Teardown stops the client, the server and SSO in reverse order.
 */
package com.vmware.cis.license.server.common.vmomi;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.license.server.common.provider.impl.EnvoyEndpointsProviderImpl;
import com.vmware.cis.license.server.common.sso.SsoBearerTokenProvider;
import com.vmware.cis.license.server.common.sso.SsoEndpointProvider;
import com.vmware.cis.license.server.common.sso.impl.SsoAdminClientFactoryImpl;
import com.vmware.cis.license.server.common.sso.impl.SsoAdminProviderImpl;
import com.vmware.cis.license.server.common.sso.impl.SsoBearerTokenProviderImpl;
import com.vmware.cis.license.server.common.sso.impl.SsoClientHelperFactoryImpl;
import com.vmware.cis.license.server.common.sso.impl.SsoClientHelperProviderImpl;
import com.vmware.cis.license.server.common.vmomi.authn.AuthenticationFaultFactory;
import com.vmware.cis.license.server.common.vmomi.authn.SsoLoginHelper;
import com.vmware.cis.license.server.common.vmomi.authn.impl.AuthenticationActivationValidatorImpl;
import com.vmware.cis.license.server.common.vmomi.authn.impl.SsoAuthenticatorImpl;
import com.vmware.cis.license.server.common.vmomi.authn.impl.SsoLoginHelperImpl;
import com.vmware.cis.license.server.common.vmomi.server.ServerLifecycleManager;
import com.vmware.vim.binding.cis.license.SessionManagementService;
import com.vmware.cis.license.embedded.server.core.management.vmomi.SystemManagementServiceMoImpl;
import com.vmware.vim.binding.cis.license.management.SystemManagementService;
import com.vmware.vim.binding.cis.license.version.version1;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.sso.server.SsoServer;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.Stub;
import com.vmware.vim.vmomi.core.impl.RequestContextImpl;
import com.vmware.vim.vmomi.core.security.impl.SignInfoImpl;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.ServerFuture;
import com.vmware.vim.vmomi.server.http.impl.TcServer;

import java.net.URI;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The licence service's vmomi server as 025 sets it up: managed objects registered through
 * AdapterServerRegistrar on a TcServer started by ServerLifecycleManager, every call gated by the
 * SSO authentication validator, logins through SsoLoginHelperImpl against the SSO stand-in.
 */
public class VmomiServerTest {
   private SsoServer _sso;
   private ServerLifecycleManager _lifecycle;
   private SsoBearerTokenProvider _tokens;
   private Client _client;

   @BeforeEach
   public void startServers() throws Exception {
      Properties settings = new Properties();
      settings.setProperty("sso.user.alice.password", "secret");
      _sso = SsoServer.start(settings);
      // Both endpoints are read from _sso on each call, so they always point at the server started
      // for this test.
      SsoEndpointProvider endpoints = new SsoEndpointProvider() {
         @Override
         public URI getStsEndpoint() {
            return URI.create(_sso.getStsUrl().toString());
         }

         @Override
         public URI getAdminEndpoint() {
            return _sso.getAdminUri();
         }
      };
      KeyStore trustStore = KeyStore.getInstance("PKCS12");
      trustStore.load(null, null);
      trustStore.setCertificateEntry("sso", _sso.getSslCertificate());
      SsoClientHelperFactoryImpl helpers = new SsoClientHelperFactoryImpl(Executors.newCachedThreadPool());
      helpers.setTrustStore(trustStore);
      _tokens = new SsoBearerTokenProviderImpl(new SsoClientHelperProviderImpl(endpoints,
            new EnvoyEndpointsProviderImpl(), helpers));
      // The same factory serves the login helper and the authenticator, so login failures and
      // missing-session refusals both surface as SecurityError with their message text.
      AuthenticationFaultFactory faults = message -> {
         SecurityError fault = new SecurityError();
         fault.setMessage(message);
         return fault;
      };
      SsoAdminClientFactoryImpl adminClients = new SsoAdminClientFactoryImpl();
      adminClients.setTrustStore(trustStore);
      SsoLoginHelper login = new SsoLoginHelperImpl(new SsoAdminProviderImpl(endpoints,
            new EnvoyEndpointsProviderImpl(), adminClients), _tokens, faults);

      AdapterServer adapterServer = new AdapterServer();
      // Each call's activation passes this validator, which is what refuses querySystemTime before
      // login.
      adapterServer.setActivationValidators(Collections.singletonList(
            new AuthenticationActivationValidatorImpl(new SsoAuthenticatorImpl(faults))));
      new AdapterServerRegistrar(adapterServer,
            Arrays.<ManagedObject>asList(new SessionMo(login), new SystemManagementServiceMoImpl(null)));
      TcServer tcServer = new TcServer(0, "/ls/sdk", adapterServer);
      _lifecycle = new ServerLifecycleManager(tcServer);
      _lifecycle.setEnabled(true);
      _lifecycle.start();
      // Port 0 was given to TcServer, so the endpoint URI is read from it only after start, once
      // the port is bound.
      _client = Client.Factory.createClient(tcServer.getEndpointUri("/ls/sdk"), version1.class,
            HttpClientConfiguration.Factory.newInstance());
   }

   @AfterEach
   public void stopServers() throws Exception {
      _client.shutdown();
      _lifecycle.stop();
      _sso.stop();
   }

   @Test
   public void loginFaultComesBackAsBindingException() {
      SessionManagementService session = _client.createStub(SessionManagementService.class, "session");
      // A stub with no sign info sends no token, and the server-side fault comes back to the
      // caller as a thrown SecurityError.
      SecurityError fault = assertThrows(SecurityError.class, session::loginByToken);
      assertTrue(fault.getMessage().contains("Token not found in request"), fault.getMessage());
   }

   @Test
   public void callNeedsLoginWithTokenFromSts() throws Exception {
      SystemManagementService system = _client.createStub(SystemManagementService.class, "cis.license.management.SystemManagementService");
      SecurityError refused = assertThrows(SecurityError.class, system::querySystemTime);
      assertTrue(refused.getMessage().contains("Missing session auth data"), refused.getMessage());

      SessionManagementService session = _client.createStub(SessionManagementService.class, "session");
      RequestContextImpl context = new RequestContextImpl();
      // The bearer token is attached only to the session stub's request context; the system stub
      // never carries it.
      context.setSignInfo(new SignInfoImpl(null, _tokens.acquireBearerToken("alice", "secret", 300)));
      ((Stub) session)._setRequestContext(context);
      session.loginByToken();

      // The system stub is a different stub of the same client, so success here shows that the
      // login holds for the client rather than for one stub.
      assertNotNull(system.querySystemTime());
   }

   /** Session service as the licence service serves it: the logins go to SsoLoginHelper. */
   private static class SessionMo implements SessionManagementService {
      /**
       * The id "session" must match the id the tests use when creating the
       * SessionManagementService stub.
       */
      private final ManagedObjectReference _ref =
            new ManagedObjectReference("CisLicenseSessionManagementService", "session");
      private final SsoLoginHelper _login;

      SessionMo(SsoLoginHelper login) {
         _login = login;
      }

      @Override
      public ManagedObjectReference _getRef() {
         return _ref;
      }

      @Override
      public void loginByToken(Future<Void> result) {
         // The cast reaches the server activation that carries the request's sign info. set runs
         // only after the helper returns, so a fault thrown by the helper goes back to the caller
         // instead of a success.
         _login.loginByToken(((ServerFuture<?>) result).getActivation());
         result.set();
      }

      @Override
      public void login(String username, String password, Future<Void> result) {
         // Only token login is served by this object; every other operation, and every synchronous
         // overload, throws UnsupportedOperationException.
         throw new UnsupportedOperationException();
      }

      @Override
      public void logout(Future<Void> result) {
         throw new UnsupportedOperationException();
      }

      @Override
      public void loginByToken() {
         throw new UnsupportedOperationException();
      }

      @Override
      public void login(String username, String password) {
         throw new UnsupportedOperationException();
      }

      @Override
      public void logout() {
         throw new UnsupportedOperationException();
      }
   }
}
