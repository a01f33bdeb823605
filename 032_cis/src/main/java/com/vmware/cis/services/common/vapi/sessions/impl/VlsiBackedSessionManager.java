/*
 * Maps vAPI session calls onto a VLSI SessionManager. Login takes the SAML token from the caller's
 * security context, creates a VLSI session, has the injected helper log it in with the token, and
 * returns the VLSI session id as the vAPI session id. Later calls present that id: authenticate
 * looks the session up and reports its user and groups, while logout and keepAlive find the same
 * session to close or touch it. Both setters must run before any call, since every path uses the
 * session manager. keepAlive, authenticate and the lookup helpers hand each session they use back
 * with returnSession.
 */
package com.vmware.cis.services.common.vapi.sessions.impl;

import com.vmware.cis.authorization.impl.SessionAuthDataImpl;
import com.vmware.cis.core.Principal;
import com.vmware.cis.core.SimplePrincipal;
import com.vmware.cis.services.common.vapi.sessions.VapiSessionManager;
import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.cis.authn.SamlAuthenticationData;
import com.vmware.vapi.cis.authn.SecurityContextFactory;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.security.AuthenticationHandler;
import com.vmware.vapi.security.PrincipalId;
import com.vmware.vapi.security.SessionSecurityContext;
import com.vmware.vapi.std.errors.Unauthenticated;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.vmomi.core.util.HashGenerator;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.session.SessionAuthData;
import com.vmware.vim.vmomi.server.session.SessionManager;
import com.vmware.vim.vmomi.server.session.SessionObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * VlsiBackedSessionManager, responsible for establishing a VapiSession for a
 * user, which is sufficiantly backed up by VLSi
 *
 * Isolates the CIS-session business logic as much as possible from VAPI
 * However there are still places in the code which
 * 'pollute' VLSI sessions with VAPI specific data, however unavoidable
 * could not be put in a class overriding VmomiSessionObject
 *
 */
public class VlsiBackedSessionManager implements VapiSessionManager, AuthenticationHandler {

   private static final Log _log = LogFactory.getLog(VlsiBackedSessionManager.class);

   private static final String VAPI_CALLBACK_KEY = "vapi_callback_key";

   /**
    * Injected through setSessionManager; until it is set, any session call fails with a
    * NullPointerException.
    */
   private SessionManager _sessionManager;

   /**
    * Does the actual SAML-token login of a freshly created VLSI session for loginInt.
    */
   private VlsiSamlSessionHelper _helper;

   public void setSessionManager(SessionManager sessionManager) {
      _sessionManager = sessionManager;
   }

   public void setVlsiSessionHelper(VlsiSamlSessionHelper helper) {
      _helper = helper;
   }

   @Override
   public void login(AsyncContext<char[]> asyncContext) {
      // The caller's security context holds SAML authentication data, and the token is taken from
      // it so its presence can be checked.
      ExecutionContext.SecurityContext securityContext =
            asyncContext.getInvocationContext().getExecutionContext().retrieveSecurityContext();
      SamlAuthenticationData samlAuthenticationData =
            SecurityContextFactory.parseSamlSecurityContext(securityContext);
      SamlToken token = samlAuthenticationData.getSamlToken();
      if (token == null) {
         String errMsg = "Rejecting login on a session where SAML token wasn't specified";
         if (_log.isDebugEnabled()) {
            _log.debug(errMsg);
         }
         // A missing token ends the call with an authentication error.
         asyncContext.setError(new Unauthenticated());
         return;
      }
      // loginInt completes asyncContext itself, with either the new session id or an error.
      loginInt(asyncContext, token);
   }

   @Override
   public void logout(AsyncContext<Void> asyncContext) {
      // setResult sits in finally so the call is completed even when the lookup or close throws. A
      // missing session id only skips the close.
      try {
         String sessionId = getVapiSessionId(asyncContext);
         if (sessionId != null) {
            closeVlsiSession(sessionId);
         }
         if (_log.isDebugEnabled()) {
            _log.debug("Session (hashed): "
                  + HashGenerator.generateTruncated(sessionId)
                  + " has been logged out.");
         }
      } finally {
         asyncContext.setResult(null);
      }
   }

   /**
    * Closes the session only if the manager still knows the id; an unknown id is just logged.
    * VapiMappedSessionObject.sessionClosed also calls this.
    */
   private void closeVlsiSession(String sessionId) {
      Session vlsiSession = _sessionManager.getSession(sessionId);
      if (vlsiSession != null) {
         vlsiSession.closeSession();
      }
      if (_log.isDebugEnabled()) {
         _log.debug("Session (hashed): "
               + HashGenerator.generateTruncated(sessionId)
               + " has been closed.");
      }
   }

   @Override
   public void keepAlive(AsyncContext<Void> asyncContext) {
      // keepAlive completes with a null result on every path, so a missing id or an unknown
      // session is logged but never reported as an error.
      String sessionId = getVapiSessionId(asyncContext);
      if (sessionId == null) {
         String errMsg = "attemp to call keepAlive on a non-existent vapi session (hased): "
               + HashGenerator.generateTruncated(sessionId);
         if (_log.isDebugEnabled()) {
            _log.debug(errMsg);
         }
         asyncContext.setResult(null);
         return;
      }
      Session vlsiSession = _sessionManager.getSession(sessionId);
      if (vlsiSession == null) {
         String errMsg = "attempt to call keepAlive on a session "
               + "which wasn't authenticated";
         if (_log.isDebugEnabled()) {
            _log.debug(errMsg);
         }
         asyncContext.setResult(null);
         return;
      }
      // A getSession followed by returnSession is all keepAlive does to the session, so any
      // timeout extension happens inside the session manager during this pair.
      _sessionManager.returnSession(vlsiSession);
      if (_log.isDebugEnabled()) {
         _log.debug("keepAlive has succeeded on session with id (hashed) "
               + HashGenerator.generateTruncated(sessionId));
      }
      asyncContext.setResult(null);
   }

   /**
    * The id returned here as a char array is the VLSI session id, and later requests send it back
    * as their vAPI session id for authenticate, logout and keepAlive.
    */
   public void loginInt(AsyncContext<char[]> asyncContext, SamlToken token) {

      Session vlsiSession = createVlsiSession();

      if (vlsiSession == null) {
         asyncContext.setError(new RuntimeException(
               "Can not login. VLSI session could not be created."));
         return;
      }

      String sessionIdStr = vlsiSession.getId();

      // A failed token login closes the session just created, so no unauthenticated session
      // remains in the manager.
      if (!_helper.loginBySamlToken(vlsiSession, token)) {
         if (_log.isDebugEnabled()) {
            _log.debug("Rejecting login on a session where login failed");
         }
         vlsiSession.closeSession();
         asyncContext.setError(new RuntimeException(
               "Rejecting login on a session where login failed"));
         return;
      }

      if (_log.isDebugEnabled()) {
         _log.debug("Created new VAPI session (hashed):  "
               + HashGenerator.generateTruncated(sessionIdStr) + " backed by " +
               "VLSI session (hashed): " + HashGenerator.generateTruncated(vlsiSession.getId()));
      }

      asyncContext.setResult(sessionIdStr.toCharArray());
   }

   /**
    * Returns null when no session security context can be parsed; logout then skips the close and
    * keepAlive just completes.
    */
   public String getVapiSessionId(AsyncContext<Void> asyncContext) {
      ExecutionContext.SecurityContext securityContext =
            asyncContext.getInvocationContext().getExecutionContext().retrieveSecurityContext();
      SessionSecurityContext ssc = SecurityContextFactory.parseSessionSecurityContext(securityContext);
      if (ssc == null) {
         if (_log.isErrorEnabled()) {
            _log.error("Could not retrieve SessionSecurityContext from SecurityContext. Session Id can not be obtained");
         }
         return null;
      }
      return new String(ssc.getSessionId());
   }

   /**
    * The id must name an existing session whose auth data is a SessionAuthDataImpl; otherwise a
    * NullPointerException or ClassCastException results. The session is returned to the manager
    * before its auth data is refreshed.
    */
   public Session getSession(String sessionId) {
      Session session = _sessionManager.getSession(sessionId);
      _sessionManager.returnSession(session);
      SessionAuthDataImpl authData = (SessionAuthDataImpl)session.getAuthData();
      authData.refresh();
      return session;
   }

   /**
    * Resolves the session id in the security context to a logged-in VLSI session and reports its
    * user and groups. Each rejection is set on asyncHandle as a RuntimeException.
    */
   @Override
   public void authenticate(
         ExecutionContext.SecurityContext ctx,
         AsyncHandle<AuthenticationResult> asyncHandle) {

      SessionSecurityContext sessionSecurityContext =
            SecurityContextFactory.parseSessionSecurityContext(ctx);
      char[] sessionId = sessionSecurityContext.getSessionId();
      if (sessionId == null) {
         String errMsg = "Session ID unspecified - rejecting authenticate request";
         if (_log.isDebugEnabled()) {
            _log.debug(errMsg);
         }
         asyncHandle.setError(new RuntimeException(errMsg));
         return;
      }

      String sessionIdStr = new String(sessionId);
      Session s = _sessionManager.getSession(sessionIdStr);

      if (s == null) {
         String errMsg = "Session ID (hashed)" + HashGenerator.generateTruncated(sessionIdStr)
               + " not found - rejecting authenticate request";
         if (_log.isDebugEnabled()) {
            _log.debug("Session ID (hashed) "
                  + HashGenerator.generateTruncated(sessionIdStr) + " not found - rejecting "
                  + "authenticate request");
         }
         asyncHandle.setError(new RuntimeException(errMsg));
         return;
      }

      // Closed sessions and sessions without auth data are both rejected, and each path returns
      // the session to the manager before leaving.
      if (s.isClosed()) {
         String errMsg = "Session ID (hashed) " + HashGenerator.generateTruncated(sessionIdStr)
               + " already closed";
         if (_log.isDebugEnabled()) {
            _log.debug(errMsg);
         }
         asyncHandle.setError(new RuntimeException(errMsg));
         _sessionManager.returnSession(s);
         return;
      }

      // sad is final so the anonymous result can read it after authenticate returns; getUser and
      // getGroups read it again on every call.
      final SessionAuthData sad = s.getAuthData();
      if (sad == null) {
         String errMsg = "Session ID (hashed) " + HashGenerator.generateTruncated(sessionIdStr)
               + "found, but not logged in";
         if (_log.isDebugEnabled()) {
            _log.debug(errMsg);
         }
         asyncHandle.setError(new RuntimeException(errMsg));
         _sessionManager.returnSession(s);
         return;
      }

      // finally returns the session to the manager whether or not setResult throws.
      try {
         asyncHandle.setResult(new AuthenticationResult() {
            @Override
            public PrincipalId getUser() {
               return new PrincipalId() {

                  @Override
                  public String getName() {
                     return sad.getUser();
                  }

                  @Override
                  public String getDomain() {
                     return null;
                  }
               };
            }
            @Override
            public List<PrincipalId> getGroups() {
               // Expects SessionAuthDataImpl holding a SimplePrincipal. Each group is copied into
               // a PrincipalIdImpl that keeps only its name, so a principal with two groups yields
               // a list of two names with null domains.
               SessionAuthDataImpl authData = (SessionAuthDataImpl)sad;
               SimplePrincipal sp = (SimplePrincipal)authData.getPrincipal();
               List<PrincipalId> groups = new ArrayList<PrincipalId>();
               for (com.vmware.cis.core.Principal p : sp.getGroups()) {
                  groups.add(new PrincipalIdImpl(p));
               }
               return groups;
            }
         });
      } finally {
         if (s != null) {
            _sessionManager.returnSession(s);
         }
      }
   }

   @Override
   public List<String> supportedAuthenticationSchemes() {
      // Only session-id authentication is accepted here; login itself reads SAML data instead.
      return Collections.singletonList("com.vmware.vapi.std.security.session_id");
   }

   /**
    * When notified through sessionClosed, closes the VLSI session registered under the recorded
    * vAPI session id.
    */
   private class VapiMappedSessionObject implements SessionObject {

      private final String _vapiSessionId;


      private VapiMappedSessionObject(String vapiSessionId) {
         _vapiSessionId = vapiSessionId;
      }

      @Override
      public void sessionClosed() {
         closeVlsiSession(_vapiSessionId);
      }
   }

   /**
    * Unlike getVapiSessionId, reads the id from the security context property "sessionId". It
    * throws Unauthenticated instead of returning null when there is no context or the manager does
    * not know the session.
    */
   public Session getUserVlsisession(AsyncContext<?> asyncContext) {
      final ExecutionContext.SecurityContext securityCtx = asyncContext.getInvocationContext()
            .getExecutionContext().retrieveSecurityContext();
      if (null == securityCtx) {
         if (_log.isErrorEnabled()) {
            _log.error("Unable to fetch security context from the given context");
         }
         throw new Unauthenticated();
      }

      String sessionId = String.valueOf((Object) securityCtx
            .getProperty("sessionId"));
      if (sessionId == null) {
         if (_log.isErrorEnabled()) {
            _log.error("vAPI SessionId could not be retrieved from SecurityContext");
         }
         throw new Unauthenticated();
      }
      Session vlsiSession = _sessionManager.getSession(sessionId);

      if (vlsiSession == null) {
         if (_log.isErrorEnabled()) {
            _log.error("Unable to fetch VLSI session for id (hashed): "
                  + HashGenerator.generateTruncated(sessionId));
         }
         throw new Unauthenticated();
      }

      // The session goes back to the manager before the caller receives it.
      _sessionManager.returnSession(vlsiSession);

      return vlsiSession;
   }

   /**
    * The new session is handed back to the manager before loginInt logs it in, following the
    * get/return pairing used elsewhere in this class.
    */
   private Session createVlsiSession() {
      Session newSession = _sessionManager.createSession();
      _sessionManager.returnSession(newSession);
      return newSession;
   }

   /**
    * Group identity built from a core Principal; it keeps only the name, and the domain is always
    * null.
    */
   private class PrincipalIdImpl implements PrincipalId {

      private final String _name;

      private PrincipalIdImpl(com.vmware.cis.core.Principal principal) {
         _name = principal.getName();
      }

      @Override
      public String getName() {
         return _name;
      }

      @Override
      public String getDomain() {
         return null;
      }
   }
}
