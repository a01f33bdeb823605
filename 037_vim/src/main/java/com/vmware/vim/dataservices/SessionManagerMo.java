/*
 * Each call reaches the server session through the activation behind its result future. Both login
 * paths end in one private login, which hands the token to AuthenticationHelper and then completes
 * the future or fails it with NotAuthenticatedFault. The STS certificates are fetched afresh on
 * every token check and every getStsTrustChain call, from an anonymous SSO admin client disposed
 * after each fetch. No state besides the helper and the locator is kept.
 */
package com.vmware.vim.dataservices;

import com.vmware.cis.common.sso.AdminClientUtil;
import com.vmware.cis.common.sso.impl.ClientHelperImpl;
import com.vmware.cis.server.authentication.AuthenticationHelper;
import com.vmware.cis.server.ssoauthentication.ServiceLocator;
import com.vmware.cis.server.util.ServerUtil;
import com.vmware.vapi.dsig.json.StsTrustChain;
import com.vmware.vim.binding.dataservice.authentication.SessionManager;
import com.vmware.vim.binding.dataservice.fault.NotAuthenticatedFault;
import com.vmware.vim.sso.admin.client.AdminClient;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.ManagedObjectBase;
import com.vmware.vim.vmomi.server.ServerFuture;
import com.vmware.vim.vmomi.server.session.Session;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The data service's session manager ("sessionManager"): logs the caller's server session in by
 * the SAML token sent with the call (checked against the STS signing certificates the SSO admin
 * service publishes) or by a user name and password exchanged at the STS for a token; logout
 * closes the session. The vAPI services trust the same STS certificates. The SSO admin service and
 * the STS are trusted through the certificates of the VECS store TRUSTED_ROOTS.
 */
public class SessionManagerMo extends ManagedObjectBase implements SessionManager, StsTrustChain {
   private static final Log _log = LogFactory.getLog(SessionManagerMo.class);
   /**
    * Lifetime, in seconds, requested for the bearer token a password login acquires; the token
    * serves only the session login that follows.
    */
   private static final long TOKEN_LIFETIME_SECS = 60;

   private final AuthenticationHelper _authHelper;
   private final ServiceLocator _serviceLocator;

   public SessionManagerMo(String serverGuid, AuthenticationHelper authHelper,
         ServiceLocator serviceLocator) {
      super("sessionManager", serverGuid);
      _authHelper = authHelper;
      _serviceLocator = serviceLocator;
   }

   @Override
   public void login(String userName, String password, Future<Void> result) {
      // Any failure, from endpoint lookup, key store loading or token acquisition, is logged with
      // the user name only and returned as NotAuthenticatedFault, so callers can't tell a bad
      // password from an unreachable STS.
      try {
         SamlToken token = new ClientHelperImpl(_serviceLocator.getSsoAdminEndpoint().uri.toURL(),
               _serviceLocator.getStsEndpoint().url,
               ServerUtil.loadKeyStore(ServerUtil.TRUSTED_ROOTS_STORE), null, null)
               .acquireBearerToken(userName, password.toCharArray(), TOKEN_LIFETIME_SECS);
         login(activation(result).getSession(), token, result);
      } catch (Exception e) {
         _log.info("Login of " + userName + " failed: " + e);
         result.setException(new NotAuthenticatedFault());
      }
   }

   @Override
   public void loginBySamlToken(Future<Void> result) {
      Activation activation = activation(result);
      SamlToken token;
      try {
         // A token that can't be found or verified, or a failure fetching the certificates, is
         // treated like no token, so the login below reports NotAuthenticatedFault.
         token = activation.findSamlToken(stsCertificates());
      } catch (Exception e) {
         _log.info("SAML token refused: " + e);
         token = null;
      }
      login(activation.getSession(), token, result);
   }

   @Override
   public void logout(Future<Boolean> result) {
      Session session = activation(result).getSession();
      // Read before closeSession, so the result tells whether the session had been logged in.
      boolean loggedIn = session.getAuthData() != null;
      session.closeSession();
      result.set(loggedIn);
   }

   private void login(Session session, SamlToken token, Future<Void> result) {
      // A null token and a refused login both end as NotAuthenticatedFault.
      if (token != null && _authHelper.loginBySamlToken(session, token)) {
         result.set();
      } else {
         result.setException(new NotAuthenticatedFault());
      }
   }

   @Override
   public X509Certificate[] getStsTrustChain() {
      try {
         // The method declares no checked exceptions, so failures are rethrown as
         // IllegalStateException.
         return stsCertificates().toArray(new X509Certificate[0]);
      } catch (Exception e) {
         throw new IllegalStateException("No STS certificates: " + e, e);
      }
   }

   private List<X509Certificate> stsCertificates() throws Exception {
      AdminClient admin = AdminClientUtil.createAdminClientAnonymous(
            _serviceLocator.getSsoAdminEndpoint().uri,
            ServerUtil.loadKeyStore(ServerUtil.TRUSTED_ROOTS_STORE), null, null);
      try {
         // The list is copied before dispose, and dispose runs in finally, so the client is
         // released even if reading the certificates fails.
         return new ArrayList<>(admin.getServerConfigurator().getIssuersCertificates());
      } finally {
         admin.dispose();
      }
   }

   private static Activation activation(Future<?> future) {
      // The cast holds only for futures the server passes in; any other future throws
      // ClassCastException.
      return ((ServerFuture<?>) future).getActivation();
   }
}
