/*
 * Establishes and ends SSO identity on a VMOMI session. loginByToken pulls a SAML token out of the
 * request, verifies it against STS signing certificates from the admin provider, checks it, and
 * stores it. login instead acquires a bearer token from a username and password. Both paths end in
 * setOrUpdateTokenInSession, which creates or refreshes the SamlSessionAuthData that
 * SsoAuthenticatorImpl later reads. logout only logs and closes the session, and failures surface
 * as thrown SecurityError faults from the injected factory, carrying the underlying exception's
 * message.
 */
package com.vmware.cis.license.server.common.vmomi.authn.impl;

import com.vmware.cis.license.server.common.sso.SsoAdminProvider;
import com.vmware.cis.license.server.common.sso.SsoBearerTokenProvider;
import com.vmware.cis.license.server.common.sso.SsoProviderException;
import com.vmware.cis.license.server.common.vmomi.authn.AuthenticationFaultFactory;
import com.vmware.cis.license.server.common.vmomi.authn.SamlSessionAuthData;
import com.vmware.cis.license.server.common.vmomi.authn.SsoLoginHelper;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.server.Activation;
import com.vmware.vim.vmomi.server.exception.InvalidSignatureException;
import com.vmware.vim.vmomi.server.exception.SignatureValidationException;
import com.vmware.vim.vmomi.server.session.Session;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SsoLoginHelperImpl implements SsoLoginHelper {

   /**
    * Requested lifetime, in seconds, of bearer tokens acquired by login: 10 * 60 = 600.
    */
   private static final int TOKEN_DURATION_SEC = 10 * 60; // 10 minutes
   private static final Log _log = LogFactory.getLog(SsoLoginHelperImpl.class.getName());

   private final SsoAdminProvider _ssoAdminProvider;
   private final SsoBearerTokenProvider _ssoBearerTokenProvider;
   private final AuthenticationFaultFactory _authenticationFaultFactory;

   public SsoLoginHelperImpl(SsoAdminProvider ssoAdminProvider,
         SsoBearerTokenProvider ssoBearerTokenProvider,
         AuthenticationFaultFactory authenticationFaultFactory) {
      _ssoAdminProvider = ssoAdminProvider;
      _ssoBearerTokenProvider = ssoBearerTokenProvider;
      _authenticationFaultFactory = authenticationFaultFactory;
   }

   @Override
   public void loginByToken(Activation activation) {
      if (_log.isTraceEnabled()) {
         _log.trace("loginByToken: Entering");
      }

      SamlToken token = null;
      // Everything inside, including the retry, is wrapped so that any exception becomes a
      // security fault; the token checks below stay outside this try and throw their own faults.
      try {
         List<X509Certificate> ssoTrustedCerts = _ssoAdminProvider.getStsCertificates();
         try {
            // An InvalidSignatureException may mean the cached certificates are stale, so they are
            // fetched again and the lookup is tried exactly once more; a second failure goes to
            // the outer catch. A null or empty certificate list raises
            // SignatureValidationException instead, which skips the refetch.
            token = getTokenFromActivation(activation, ssoTrustedCerts);
         } catch (InvalidSignatureException e) {
            // force cert refresh
            ssoTrustedCerts = _ssoAdminProvider.refetchStsCertificates();
            // try again
            token = getTokenFromActivation(activation, ssoTrustedCerts);
         }
      } catch(Exception e) {
         if (_log.isErrorEnabled()) {
            _log.error(e.getMessage(), e);
         }
         throw _authenticationFaultFactory.createSecurityFault(e.getMessage());
      }
      // Must run before storing, so a missing or expired token never reaches the session.
      validateToken(token, activation);
      setOrUpdateTokenInSession(token, activation);

      if (_log.isTraceEnabled()) {
         _log.trace("loginByToken: Leaving");
      }
   }

   @Override
   public void login(String username, String password, Activation activation) {
      if (_log.isTraceEnabled()) {
         _log.trace("login: Entering");
      }

      SamlToken token = null;
      try {
         // The acquired token is stored as returned; only SsoProviderException is translated into
         // a security fault here.
         token = _ssoBearerTokenProvider.acquireBearerToken(username, password,
               TOKEN_DURATION_SEC);
      } catch (SsoProviderException e) {
         if (_log.isErrorEnabled()) {
            _log.error(e.getMessage(), e);
         }
         throw _authenticationFaultFactory.createSecurityFault(e.getMessage());
      }
      setOrUpdateTokenInSession(token, activation);
      if (_log.isTraceEnabled()) {
         _log.trace("login: Leaving");
      }
   }

   @Override
   public void logout(Activation activation) {
      if (_log.isTraceEnabled()) {
         _log.trace("logout: Entering");
      }

      Session session = activation.getSession();

      // The cast expects SamlSessionAuthData, as stored by setOrUpdateTokenInSession; a null auth
      // data passes the cast and selects the unauthenticated log message.
      SamlSessionAuthData authData = (SamlSessionAuthData)session.getAuthData();
      if (authData != null) {
         _log.info(String.format("logout: Closing session '%s' for '%s'",
               session.getSessionNonce(), authData.getUser()));
      } else {
         _log.info(String.format("logout: Closing unauthenticated session '%s'",
               session.getSessionNonce()));
      }

      session.closeSession();

      if (_log.isTraceEnabled()) {
         _log.trace("logout: Leaving");
      }
   }

   public static boolean isTokenExpired(Date tokenExpirationTime) {
      // Only a clock strictly later than the expiration counts as expired: with an expiration of
      // 1000 ms, a clock of 1000 gives false and 1001 gives true. A null date is never expired.
      boolean isTokenExpired = tokenExpirationTime != null
            && System.currentTimeMillis() > tokenExpirationTime.getTime();
      return isTokenExpired;
   }

   static SamlToken getTokenFromActivation(Activation activation,
         List<X509Certificate> stsCertificates) throws InvalidSignatureException,
         SignatureValidationException {
      // Null and empty lists are refused before any signature check is attempted.
      if (stsCertificates != null && stsCertificates.size() != 0) {
         SamlToken token = activation.findSamlToken(stsCertificates);
         return token;
      }

      // No STS certificates causes a fault to be returned as part of
      // this request
      throw new SignatureValidationException("STS signing certificates are missing or empty");
   }

   static void setOrUpdateTokenInSession(SamlToken token, Activation activation) {
      Session session = activation.getSession();
      // A first login creates the auth data; a later one keeps the existing object and only
      // replaces its token through setToken, so the cast below expects the SAML type.
      if (session.getAuthData() == null) {
         SamlSessionAuthData authData = new SamlSessionAuthData(token);
         if (_log.isInfoEnabled()) {
            _log.info(String.format("login: Successfully authenticated '%s' on session %s",
                     authData.getUser(), session.getSessionNonce()));
         }
         // persist token to session
         session.setAuthData(authData);
      } else {
         if(_log.isInfoEnabled()) {
            _log.info(String.format("login: User '%s' is already authenticated",
                  session.getAuthData().getUser()));
         }
         SamlSessionAuthData authData = (SamlSessionAuthData) session.getAuthData();
         authData.setToken(token);
      }
   }

   private void validateToken(SamlToken token, Activation activation) {
      // A null here can only come from findSamlToken returning null, since every other path out of
      // the try throws.
      if (token == null) {
         if (_log.isErrorEnabled()) {
            _log.error(String.format("Token not found in request: (%s)",
                  activation.getSession().getSessionNonce()));
         }
         throw _authenticationFaultFactory.createSecurityFault("Token not found in request");
      }
      if (SsoLoginHelperImpl.isTokenExpired(token.getExpirationTime())) {
         if (_log.isWarnEnabled()) {
            _log.warn(String.format("authenticate: Saml token expired: %s (%s)",
                  token.getExpirationTime(), activation.getSession().getSessionNonce()));
         }
         throw _authenticationFaultFactory.createSecurityFault("Saml token expired!");
      }
   }


}
