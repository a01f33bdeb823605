/*
 * Logs in to vCenter by token and returns a session object holding the session cookie; it can also
 * log out by that cookie. Each login and logout builds its own short-lived client from the shared
 * HTTP configuration and shuts it down in a finally block, so only the cookie string outlives the
 * call. VcSession keeps the current cookie in a volatile field, and its synchronized renewal
 * compares the caller's cookie with the current one so that threads failing on the same cookie
 * cause one new login. get turns the blocking futures of the stub calls into runtime exceptions.
 */
package com.vmware.cis.data.internal.adapters.vmomi.impl;

import com.vmware.cis.data.internal.adapters.vmomi.VmomiAuthenticator;
import com.vmware.cis.data.internal.adapters.vmomi.VmomiSession;
import com.vmware.cis.data.internal.provider.AuthenticationTokenSource;
import com.vmware.vim.binding.vim.ServiceInstance;
import com.vmware.vim.binding.vim.SessionManager;
import com.vmware.vim.binding.vim.UserSession;
import com.vmware.vim.binding.vim.version.internal.versions;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.common.Session;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.core.Stub;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vim.vmomi.core.impl.RequestContextImpl;
import com.vmware.vim.vmomi.core.security.impl.SignInfoImpl;
import com.vmware.vim.vmomi.core.types.VmodlContext;

import java.net.URI;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs in to vCenter with the caller's SAML token (signed with its confirmation key for a
 * holder-of-key token). The session it gives is the one the data provider clients work in.
 */
final class VcVmomiAuthenticator implements VmomiAuthenticator {

   private static final Logger _logger = LoggerFactory.getLogger(VcVmomiAuthenticator.class);

   private final VmodlContext _evdatixContext;
   private final URI _vcUri;
   private final HttpConfiguration _httpConfig;

   VcVmomiAuthenticator(VmodlContext evdatixContext, URI vcUri, HttpConfiguration httpConfig) {
      assert vcUri != null;
      _evdatixContext = evdatixContext;
      _vcUri = vcUri;
      _httpConfig = httpConfig;
   }

   @Override
   public VmomiSession login(final AuthenticationTokenSource authn) {
      assert authn != null;
      return new VcSession(authn, loginByToken(authn));
   }

   /**
    * Returns the id of the session the client's binding holds after a successful token login. The
    * client is shut down whether the login succeeds or throws.
    */
   private String loginByToken(AuthenticationTokenSource authn) {
      HttpClientConfiguration clientConfig = HttpClientConfiguration.Factory.newInstance();
      clientConfig.setHttpConfiguration(_httpConfig);
      Client client = Client.Factory.createClient(_vcUri, versions.VIM_VERSION_LTS,
            _evdatixContext, clientConfig);
      try {
         SessionManager sessionManager = client.createStub(SessionManager.class,
               serviceInstance(client).getContent().getSessionManager());
         // Only the session manager stub gets this request context, so only the login request is
         // signed with the token and its confirmation key; the ServiceInstance content lookup
         // before it is sent without it.
         RequestContextImpl context = new RequestContextImpl();
         context.setSignInfo(new SignInfoImpl(authn.getConfirmationKey(),
               authn.getAuthenticationToken()));
         ((Stub) sessionManager)._setRequestContext(context);
         BlockingFuture<UserSession> result = new BlockingFuture<>();
         // The stub call is asynchronous and completes into the future; get blocks until it is
         // done and rethrows any failure.
         sessionManager.loginByToken(null, result);
         UserSession userSession = get(result);
         _logger.debug("Logged in to {} as {}", _vcUri, userSession.getUserName());
         Session session = client.getBinding().getSession();
         // A login that returned but left the binding without a session would have no cookie to
         // return, so it is reported as an error.
         if (session == null) {
            throw new IllegalStateException("No session after login to " + _vcUri);
         }
         return session.getId();
      } finally {
         client.shutdown();
      }
   }

   /**
    * A fresh client is bound to the given cookie before the call, so logout ends that session and
    * not a new one.
    */
   private void logout(String sessionCookie) {
      HttpClientConfiguration clientConfig = HttpClientConfiguration.Factory.newInstance();
      clientConfig.setHttpConfiguration(_httpConfig);
      Client client = Client.Factory.createClient(_vcUri, versions.VIM_VERSION_LTS,
            _evdatixContext, clientConfig);
      try {
         client.getBinding().setSession(() -> sessionCookie);
         SessionManager sessionManager = client.createStub(SessionManager.class,
               serviceInstance(client).getContent().getSessionManager());
         BlockingFuture<Void> result = new BlockingFuture<>();
         sessionManager.logout(result);
         get(result);
      } finally {
         client.shutdown();
      }
   }

   /**
    * ServiceInstance is reached through a fixed reference whose type and value are both
    * "ServiceInstance"; its content gives the session manager reference.
    */
   private static ServiceInstance serviceInstance(Client client) {
      return client.createStub(ServiceInstance.class,
            new ManagedObjectReference("ServiceInstance", "ServiceInstance"));
   }

   /**
    * Interruption restores the thread's interrupt flag before throwing. A runtime cause of an
    * ExecutionException is rethrown as is; any other cause, an Error included, is wrapped in
    * IllegalStateException.
    */
   private static <T> T get(BlockingFuture<T> result) {
      try {
         return result.get();
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
         throw new IllegalStateException("Interrupted", e);
      } catch (ExecutionException e) {
         if (e.getCause() instanceof RuntimeException) {
            throw (RuntimeException) e.getCause();
         }
         throw new IllegalStateException(e.getCause());
      }
   }

   /**
    * A vCenter session; renewing logs in again once the session is found expired.
    */
   private final class VcSession implements VmomiSession {
      private final AuthenticationTokenSource _authn;
      /**
       * Volatile so that getSessionCookie sees the latest renewal without taking the lock.
       */
      private volatile String _cookie;

      VcSession(AuthenticationTokenSource authn, String cookie) {
         _authn = authn;
         _cookie = cookie;
      }

      @Override
      public String getSessionCookie() {
         return _cookie;
      }

      @Override
      public synchronized String renewSessionCookie(String sessionCookie) {
         if (sessionCookie == null || sessionCookie.equals(_cookie)) {
            _cookie = loginByToken(_authn);
         }
         return _cookie;
      }

      @Override
      public void logout() {
         // Ends the current session but leaves _cookie unchanged.
         VcVmomiAuthenticator.this.logout(_cookie);
      }
   }
}
