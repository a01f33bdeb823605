/*
 * Authenticates a call from the SAML data already stored on its session, without contacting SSO.
 * It rejects a session with no auth data or with auth data of another type, then checks the stored
 * token's expiration time. Each outcome is reported once on the passed future, either through
 * setAuthenticated or through setSecurityError with a fault built by the injected factory.
 */
package com.vmware.cis.license.server.common.vmomi.authn.impl;

import com.vmware.cis.license.server.common.vmomi.ActivationUtil;
import com.vmware.cis.license.server.common.vmomi.authn.AuthenticationFaultFactory;
import com.vmware.cis.license.server.common.vmomi.authn.Authenticator;
import com.vmware.cis.license.server.common.vmomi.authn.SamlSessionAuthData;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.session.SessionAuthData;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SsoAuthenticatorImpl implements Authenticator {

   private static final Log _log = LogFactory.getLog(SsoAuthenticatorImpl.class);

   private final AuthenticationFaultFactory _authenticationFaultFactory;

   public SsoAuthenticatorImpl(AuthenticationFaultFactory authenticationFaultFactory) {
      _authenticationFaultFactory = authenticationFaultFactory;
   }

   @Override
   public void authenticate(Activation activation, Future result) {
      Session session = activation.getSession();
      // The assert runs only when assertions are enabled; otherwise a null session fails with a
      // NullPointerException on the next line.
      assert session != null;
      String sessionNonce = session.getSessionNonce();

      SessionAuthData sessionAuthData = session.getAuthData();

      if (sessionAuthData == null) {
         if (_log.isWarnEnabled()) {
            _log.warn(String.format("authenticate: Session auth data not set in request: %s",
                    ActivationUtil.dumpActivation(activation)));
         }
         result.setSecurityError(createSecurityError("Missing session auth data"));
         return;
      }

      // Only SamlSessionAuthData carries the token expiration time read below, so any other auth
      // data type is refused.
      if (!(sessionAuthData instanceof SamlSessionAuthData)) {
         if (_log.isWarnEnabled()) {
            _log.warn(String.format("authenticate: Session auth data not in correct format in request: %s",
                    ActivationUtil.dumpActivation(activation)));
         }
         result.setSecurityError(createSecurityError("Saml session auth data expected"));
         return;
      }

      SamlSessionAuthData samlSessionAuthData = (SamlSessionAuthData) sessionAuthData;
      Date tokenExpirationTime = samlSessionAuthData.getTokenExpirationTime();

      validateToken(tokenExpirationTime, sessionNonce, result);
   }


   private void validateToken(Date tokenExpirationTime, String sessionNonce, Future result) {
      // A null expiration time counts as not expired, so such a session is authenticated; getTime
      // in the warning is reached only for a non-null date.
      boolean isTokenExpired = SsoLoginHelperImpl.isTokenExpired(tokenExpirationTime);
      if (isTokenExpired) {
         if (_log.isWarnEnabled()) {
            _log.warn(String.format("authenticate: Saml token expired: %s (%s)",
                    tokenExpirationTime.getTime(), sessionNonce));
         }
         result.setSecurityError(createSecurityError("Saml token expired!"));
      } else {
         result.setAuthenticated();
      }
   }

   private SecurityError createSecurityError(String message) {
      // Prefixes every message, so "Saml token expired!" becomes "Authentication result: Saml
      // token expired!".
      SecurityError securityError = _authenticationFaultFactory
            .createSecurityFault("Authentication result: " + message);
      return securityError;
   }
}
