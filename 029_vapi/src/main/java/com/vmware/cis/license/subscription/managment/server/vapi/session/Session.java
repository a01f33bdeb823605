package com.vmware.cis.license.subscription.managment.server.vapi.session;

import com.vmware.vapi.security.AuthenticationHandler;

/**
 * The Session entity holds the identity, the authentication result and the creation, last access and expiration times
 * of a VAPI session.
 */
public class Session {

   private final long _creationTimeMillis;
   private final long _expirationTimeMillis;

   /**
    * Volatile because keepAlive writes it on lookup while expiry checks read it from other threads
    * without locking.
    */
   private volatile long _lastAccessTimeMillis;

   private final AuthenticationHandler.AuthenticationResult _vapiAuthnResult;
   private final String _sessionId;
   private final String _sessionName;

   public Session(String sessionId, String name, AuthenticationHandler.AuthenticationResult vApiAuthnResult,
                  long creationTimeMillis, long expirationTimeMillis) {
      _sessionId = sessionId;
      _sessionName = name;
      _vapiAuthnResult = vApiAuthnResult;

      _creationTimeMillis = creationTimeMillis;
      _expirationTimeMillis = expirationTimeMillis;
      // Last access starts at creation, so the inactivity window counts from creation until the
      // first use.
      _lastAccessTimeMillis = creationTimeMillis;
   }

   public String getId() {
      return _sessionId;
   }

   public String getName() {
      return _sessionName;
   }

   public AuthenticationHandler.AuthenticationResult getVapiAuthenticationResult() {
      return _vapiAuthnResult;
   }

   /**
    * @return time when session was created
    */
   public long getCreationTime() {
      return _creationTimeMillis;
   }

   /**
    * @return time when session was last used
    */
   public long getLastAccessTime() {
      return _lastAccessTimeMillis;
   }

   /**
    * @return time when session will expire
    */
   public long getExpirationTime() {
      return _expirationTimeMillis;
   }

   /**
    * Only last access moves here. The expiration time stays fixed at the value given at
    * construction.
    */
   public void keepAlive() {
      _lastAccessTimeMillis = System.currentTimeMillis();
   }
}
