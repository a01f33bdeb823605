// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.server.session.SessionManager (outside code).
package com.vmware.vim.vmomi.server.session;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The open sessions of a server, by id. */
public class SessionManager {
   private final Map<String, Session> _sessions = new ConcurrentHashMap<>();
   private final SessionIdGenerator _idGenerator;

   /** Sessions get random ids; a client's own id is never taken over. */
   public SessionManager() {
      this(clientSessionId -> UUID.randomUUID().toString());
   }

   public SessionManager(SessionIdGenerator idGenerator) {
      _idGenerator = idGenerator;
   }

   public Session createSession() {
      return createSession(null);
   }

   /** Opens a session for a client that presented the given (unknown) session id, or none. */
   public Session createSession(String clientSessionId) {
      String id = _idGenerator.generateId(clientSessionId);
      Session session = new Session(id, this);
      Session existing = _sessions.putIfAbsent(id, session);
      return existing != null ? existing : session;
   }

   /** The open session with this id, null if there is none. */
   public Session getSession(String id) {
      return id != null ? _sessions.get(id) : null;
   }

   /** Hands a session back after use (see {@link Session#returnSession()}). */
   public void returnSession(Session session) {
      if (session != null) {
         session.returnSession();
      }
   }

   void remove(Session session) {
      _sessions.remove(session.getId(), session);
   }
}
