/*
 * Handles MOB logins by exchanging the given user name and password for a short-lived SSO bearer
 * token through the injected provider. It hands the token-backed session data to the caller's
 * future, or hands it null when acquisition fails.
 */
package com.vmware.cis.license.server.common.vmomi.mob;

import com.vmware.cis.license.server.common.sso.SsoBearerTokenProvider;
import com.vmware.cis.license.server.common.vmomi.authn.SamlSessionAuthData;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.server.mob.Authenticator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of the {@link Authenticator} interface which
 * uses SSO for authentication.
 */
public class SsoMobAuthenticatorImpl implements Authenticator {

   private final static Log _log = LogFactory.getLog(
         SsoMobAuthenticatorImpl.class);

   /**
    * Lifetime in seconds requested for each acquired token, so every MOB login asks for a
    * five-minute (300 s) token.
    */
   private final static int TOKEN_LIFETIME_SECS = 300;

   private final SsoBearerTokenProvider _ssoBearerTokenProvider;

   public SsoMobAuthenticatorImpl(
         SsoBearerTokenProvider ssoBearerTokenProvider) {
      _ssoBearerTokenProvider = ssoBearerTokenProvider;
   }

   @Override
   public void authenticate(String username, String password,
         Authenticator.Future future) {
      try {
         SamlToken bearerToken = _ssoBearerTokenProvider.acquireBearerToken(
                  username, password, TOKEN_LIFETIME_SECS);
         future.setSessionAuthData(new SamlSessionAuthData(bearerToken));
      } catch (Exception e) {
         if (_log.isErrorEnabled()) {
            _log.error("Unable to login to MOB: ", e);
         }
         // Any exception, including rejected credentials, is logged and answered with null session
         // data instead of being thrown, so the future still receives a result.
         future.setSessionAuthData(null);
      }
   }
}
