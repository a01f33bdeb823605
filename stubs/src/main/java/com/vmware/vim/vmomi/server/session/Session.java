// Stand-in for the vmomi runtime type com.vmware.vim.vmomi.server.session.Session (outside code).
package com.vmware.vim.vmomi.server.session;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A server session, found by the id the client sends in its session cookie. It holds the login
 * (auth data) and named session objects until it is closed.
 */
public class Session {
   private static final SecureRandom RANDOM = new SecureRandom();

   private final String _id;
   private final String _nonce;
   private final SessionManager _manager;
   private final Map<String, SessionObject> _objects = new LinkedHashMap<>();
   private SessionAuthData _authData;
   private boolean _closed;

   /** A session held by no session manager (e.g. for a login outside the server's sessions). */
   protected Session(String id) {
      this(id, null);
   }

   Session(String id, SessionManager manager) {
      _id = id;
      _manager = manager;
      _nonce = Long.toHexString(RANDOM.nextLong());
   }

   /** The secret id of the session (the value of the session cookie). */
   public String getId() {
      return _id;
   }

   /** A non-secret tag of the session for logs. */
   public String getSessionNonce() {
      return _nonce;
   }

   public synchronized SessionAuthData getAuthData() {
      return _authData;
   }

   public synchronized void setAuthData(SessionAuthData authData) {
      _authData = authData;
   }

   public synchronized void putSessionObject(String key, SessionObject object) {
      _objects.put(key, object);
   }

   public synchronized SessionObject getSessionObject(String key) {
      return _objects.get(key);
   }

   public synchronized boolean isClosed() {
      return _closed;
   }

   /** Ends the session: it is forgotten by its manager, and its auth data and objects are told. */
   public void closeSession() {
      List<SessionObject> toTell;
      synchronized (this) {
         if (_closed) {
            return;
         }
         _closed = true;
         toTell = new ArrayList<>(_objects.values());
         if (_authData != null) {
            toTell.add(_authData);
         }
         _authData = null;
         _objects.clear();
      }
      if (_manager != null) {
         _manager.remove(this);
      }
      for (SessionObject o : toTell) {
         o.sessionClosed();
      }
   }

   /** Hands the session back after use; sessions live until closed, so there is nothing to release. */
   public void returnSession() {
   }
}
