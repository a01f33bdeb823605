/*
 * Keeps VAPI sessions in a map keyed by a random id and limits how many can exist at once. A
 * session is created from a SAML token and lives until it goes unused for the inactivity limit or
 * reaches the token's own expiration time, whichever comes first. The limit check and the insert
 * in create run while holding the store's monitor. Expired sessions are removed lazily, either
 * when a get finds one or when create finds the store full. Sessions can also be removed on
 * request through close.
 */
package com.vmware.cis.license.subscription.managment.server.vapi.session;

import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.security.AuthenticationHandler;
import com.vmware.vapi.security.PrincipalId;
import com.vmware.vim.sso.client.SamlToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Service to create/delete/access SLMS VAPI sessions.
 */
public class VapiSessionManager {

   private static final Log _log = LogFactory.getLog(VapiSessionManager.class);

   /**
    * Used by the no-argument constructor: at most 256 sessions, each expiring after 20 minutes
    * without use.
    */
   private static final int DEFAULLT_MAX_SESSIONS = 256;
   private static final long DEFAULT_MAX_INACTIVITY_MILLIS = TimeUnit.MINUTES.toMillis(20);
   static final String TOO_MANY_ACTIVE_SESSIONS_MESSAGE = "Too many active sessions.";

   /**
    * All sessions handled by the slms server.
    */
   private final Map<String, Session> _sessionStore;

   private int _maxSessions;
   private long _maxInactivityTimeMillis;

   /**
    * Generates sequential names of {@link Session}s.
    */
   private final AtomicLong _nameGenerator = new AtomicLong(0);

   public VapiSessionManager() {
      this(new ConcurrentHashMap<String, Session>(), DEFAULLT_MAX_SESSIONS, DEFAULT_MAX_INACTIVITY_MILLIS);
   }

   public VapiSessionManager(int maxSessions, long maxInactivityMillis) {
      this(new ConcurrentHashMap<String, Session>(), maxSessions, maxInactivityMillis);
   }

   /**
    * Package-private so the backing map can be supplied; both limits must be positive, otherwise
    * Validate throws IllegalArgumentException.
    */
   VapiSessionManager(Map<String, Session> sessionStore, int maxSessions, long maxInactivityMillis) {
      Validate.notNull(sessionStore, "sessionStore should not be null.");
      Validate.isTrue(maxSessions > 0 && maxInactivityMillis > 0, String.format(
            "These all should be greater than 0 but are: maxSessions = %s, maxInactivityMillis = %s.", maxSessions,
            maxInactivityMillis));
      _sessionStore = sessionStore;
      _maxSessions = maxSessions;
      _maxInactivityTimeMillis = maxInactivityMillis;
   }

   /**
    * Creates a VAPI session.
    *
    * @param authenticationToken
    *           token with which a VAPI session is build
    */
   public Session create(SamlToken authenticationToken) {
      // The session is built before taking the lock, so it is simply discarded if the limit
      // rejects it.
      final Session session = createSession(authenticationToken);

      synchronized (_sessionStore) {
         // Expired sessions are purged only when the store is full. Example: with a limit of 256
         // and 256 stored, the purge runs, and if all 256 are still live, the next check throws.
         if (_sessionStore.size() >= _maxSessions) {
            removeExpired();
         }

         if (_sessionStore.size() >= _maxSessions) {
            throw new SessionCreationException(TOO_MANY_ACTIVE_SESSIONS_MESSAGE);
         }

         // The key is a fresh random UUID, so it is not expected to overwrite an existing session.
         _sessionStore.put(session.getId(), session);
      }

      _log.info(String.format("Created VAPI session %s for user: %s; expires = %s", session.getName(),
            authenticationToken.getSubject(), new Date(session.getExpirationTime())));

      return session;
   }

   /**
    * Returns a VAPI session for sessionId. The method also keeps alive the session
    *
    * @param sessionId
    *           session Id
    */
   public Session get(String sessionId) {
      Session session = _sessionStore.get(sessionId);
      if (session == null) {
         return null;
      }

      // Expiry is checked against the current time on every lookup, so a session can lapse between
      // two calls.
      if (sessionHasExpired(session, System.currentTimeMillis())) {
         _log.info(String.format("Attempted access to expired session: %s.", session.getName()));
         _sessionStore.remove(session.getId());
         return null;
      }

      // Refreshing the access time only after the expiry check means an expired session can't be
      // revived by a lookup.
      session.keepAlive();

      return session;
   }

   /**
    * Terminates the session with Id
    */
   public void close(String sessionId) {
      // Closing an unknown id does nothing.
      _sessionStore.remove(sessionId);
   }

   /**
    * Removes expired sessions
    */
   public synchronized void removeExpired() {
      final long currentTimeMillis = System.currentTimeMillis();
      // Removing through the values iterator deletes the entry from the backing map; one timestamp
      // is used for the whole pass.
      for (Iterator<Session> iterator = _sessionStore.values().iterator(); iterator.hasNext();) {
         Session session = iterator.next();
         if (sessionHasExpired(session, currentTimeMillis)) {
            iterator.remove();
         }
      }
   }

   private boolean sessionHasExpired(Session session, long currentTimeMillis) {
      // The >= makes the boundary count as expired. Example: last access at 1,000,000 ms with a
      // 1,200,000 ms limit expires at exactly 2,200,000 ms, or earlier if the token's expiration
      // time comes first.
      return currentTimeMillis >= (session.getLastAccessTime() + _maxInactivityTimeMillis)
            || currentTimeMillis >= session.getExpirationTime();
   }

   private Session createSession(SamlToken authenticationToken) {
      final String sessionId = generateSessionId();
      final String sessionName = generateSessionName();
      final AuthenticationHandler.AuthenticationResult vapiAuthnResult = createVApiAuthnResult(authenticationToken);

      long creationTime = System.currentTimeMillis();
      // The session's hard expiry is copied from the SAML token, so a session never outlives the
      // token it was created from.
      long expirationTime = authenticationToken.getExpirationTime().getTime();

      return new Session(sessionId, sessionName, vapiAuthnResult, creationTime, expirationTime);
   }

   private String generateSessionName() {
      // incrementAndGet starts from 0, so the first name is "slms-session-1"; names are for logs,
      // and lookups use the id.
      return "slms-session-" + _nameGenerator.incrementAndGet();
   }

   private String generateSessionId() {
      // Dropping the dashes leaves the UUID's 32 hex characters.
      return UUID.randomUUID().toString().replace("-", "");
   }

   private AuthenticationHandler.AuthenticationResult createVApiAuthnResult(SamlToken authnToken) {
      return new VapiAuthenticationResult(authnToken);
   }

   /**
    * Copies the token's subject and groups into VAPI principal ids once, when the session is
    * created.
    */
   private static final class VapiAuthenticationResult extends AuthenticationHandler.AuthenticationResult {
      private final PrincipalId _user;
      private final List<PrincipalId> _groups;

      public VapiAuthenticationResult(SamlToken authnToken) {
         _user = new VapiPrincipalIdImpl(authnToken.getSubject());
         _groups = new ArrayList<PrincipalId>(authnToken.getGroupList().size());
         for (com.vmware.vim.sso.PrincipalId group : authnToken.getGroupList()) {
            _groups.add(new VapiPrincipalIdImpl(group));
         }
      }

      @Override
      public PrincipalId getUser() {
         return _user;
      }

      @Override
      public List<PrincipalId> getGroups() {
         // Callers get a read-only view, so the stored group list can't be changed through it.
         return Collections.unmodifiableList(_groups);
      }

      @Override
      public ExecutionContext.SecurityContext getSecurityContext() {
         // No security context is attached to this result.
         return null;
      }

   }

   /**
    * Holds the name and domain copied from an SSO principal id at construction.
    */
   private static final class VapiPrincipalIdImpl implements PrincipalId {

      private final String _name;
      private final String _domain;

      public VapiPrincipalIdImpl(com.vmware.vim.sso.PrincipalId tokenPrincipalId) {
         _name = tokenPrincipalId.getName();
         _domain = tokenPrincipalId.getDomain();
      }

      @Override
      public String getName() {
         return _name;
      }

      @Override
      public String getDomain() {
         return _domain;
      }
   }
}
