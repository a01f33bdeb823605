package com.vmware.cis.data.service.session;

import com.vmware.vcenter.apigw.api.sso.tokenmgmt.TokenProvider;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The open sessions, by id.
 */
public final class SessionPoolManager {

   private final Map<String, Session> _sessions = new ConcurrentHashMap<>();

   /**
    * Opens a session for the client whose tokens {@code tokenProvider} gives.
    */
   public Session createSession(TokenProvider tokenProvider) {
      Session session = new Session(UUID.randomUUID().toString(), tokenProvider);
      _sessions.put(session.getId(), session);
      return session;
   }

   /**
    * @return the open session of that id, or {@code null}
    */
   public Session getSession(String sessionId) {
      return sessionId == null ? null : _sessions.get(sessionId);
   }

   /**
    * Ends the session of that id and closes its connection.
    *
    * @return whether such a session was open
    */
   public boolean removeSession(String sessionId) {
      Session session = sessionId == null ? null : _sessions.remove(sessionId);
      if (session == null) {
         return false;
      }
      session.close();
      return true;
   }
}
