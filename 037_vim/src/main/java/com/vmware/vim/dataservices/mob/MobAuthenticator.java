/*
 * Authenticates managed-object-browser logins against SSO. authenticate exchanges a username and
 * password for a short-lived bearer SAML token, logs a fresh MobSessionImpl in with it through the
 * injected AuthenticationHelper, and passes the resulting auth data to the caller's Future. Both
 * setters must be called before authenticate, because it dereferences both fields. A rejected
 * login or any exception completes the Future with null instead of throwing.
 */
package com.vmware.vim.dataservices.mob;

import com.vmware.cis.common.sso.ClientHelper;
import com.vmware.cis.common.sso.impl.ClientHelperImpl;
import com.vmware.cis.server.ssoauthentication.ServiceLocator;
import com.vmware.cis.server.util.ServerUtil;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vcauthenticate.servlets.AuthenticationHelper;
import com.vmware.vim.vmomi.server.mob.Authenticator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MobAuthenticator implements Authenticator {

   private static final Log _log = LogFactory.getLog(MobAuthenticator.class);

   /**
    * Lifetime in seconds requested for the bearer token; the token only has to last through the
    * login that follows immediately.
    */
   private final int TOKENLIFETIMESECS = 60;
   private AuthenticationHelper _authHelper;
   private ServiceLocator _serviceLocator;

   /**
    * Sets the authHelper
    * @param authHelper the authHelper to set
    */
   public void setAuthHelper(AuthenticationHelper authHelper) {
      _authHelper = authHelper;
   }


   public void setServiceLocator(ServiceLocator serviceLocator) {
      _serviceLocator = serviceLocator;
   }

   /**
    * Implementation of MOB Authenticator. Acquires a bearer token from SSO (trusted through the
    * VECS store TRUSTED_ROOTS) and logs in with it.
    */
   public void authenticate(final String username, String password, Future future) {
      try {
         // A new ClientHelper is built on every call from the locator's SSO admin URI and STS URL.
         // The trusted-roots keystore is loaded again each time, and the last two arguments are
         // passed as null.
         final ClientHelper ssoClientHelper = new ClientHelperImpl(_serviceLocator.getSsoAdminEndpoint().uri.toURL(), _serviceLocator.getStsEndpoint().url, ServerUtil.loadKeyStore(ServerUtil.TRUSTED_ROOTS_STORE), null, null);

         SamlToken bearerToken = ssoClientHelper.acquireBearerToken(username, password.toCharArray(), TOKENLIFETIMESECS);

         MobSessionImpl mobSession = new MobSessionImpl();
         if (!_authHelper.loginBySamlToken(mobSession, bearerToken)){
            if (_log.isInfoEnabled()) {
               _log.info("Unabled to complete login");
            }
            future.setSessionAuthData(null);
            return;
         }  else {
            if (_log.isInfoEnabled()) {
               _log.info("Logged in user: " + mobSession.getAuthData().getUser());
            }
         }
         // The auth data is read from the session that loginBySamlToken just populated, so this
         // must come after a successful login.
         future.setSessionAuthData(mobSession.getAuthData());
      } catch (Exception e) {
         if (_log.isErrorEnabled()) {
            _log.error("Mob-Authentication failed for the user : " + username, e);
         }
         future.setSessionAuthData(null);
      }
   }

}
