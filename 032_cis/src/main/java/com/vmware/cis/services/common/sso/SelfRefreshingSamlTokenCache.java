package com.vmware.cis.services.common.sso;

import com.vmware.cis.common.sso.ClientHelper;
import com.vmware.vim.sso.client.SamlToken;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Caching of SAML tokens as provided by a ClientHelper's acquire_by_cert API.
 * Each instance represents a single {cert, key} presented to STS, all lifetime
 * defaults excepted. The cache is self-maintaining, in that a call to
 * getToken() would transparently refresh the token if there was less than 5
 * minutes of time left on it.
 */

public class SelfRefreshingSamlTokenCache {

   private static final Log _log =
       LogFactory.getLog(SelfRefreshingSamlTokenCache.class);

   private X509Certificate _cert;
   private PrivateKey _key;
   private ClientHelper _clientHelper;
   /**
    * Lifetime requested from STS whenever the caller's minimum does not exceed it.
    */
   private static final int DEFAULT_TOKEN_LIFE_SECS = 3600;
   /**
    * With the default 3600 s lifetime, getToken() reuses a token for about 3300 s before acquiring
    * another.
    */
   private static final int DEFAULT_MIN_SECS_TO_LIVE = 300;

   private SamlToken _token = null;
   private int _tokenLifeTimeSecs;

   public static class SelfRefreshingSamlTokenCacheException extends Exception {
      private static final long serialVersionUID = 1L;
      private SelfRefreshingSamlTokenCacheException(Throwable cause) {
         super(cause);
      }

      private SelfRefreshingSamlTokenCacheException(String msg, Throwable cause) {
         super(msg, cause);
      }

      private SelfRefreshingSamlTokenCacheException(String msg) {
         super(msg);
      }

      private SelfRefreshingSamlTokenCacheException() {
         super();
      }
   }

   public SelfRefreshingSamlTokenCache(
         X509Certificate cert,
         PrivateKey key,
         ClientHelper helper) {
      this(cert, key, helper, DEFAULT_TOKEN_LIFE_SECS);
   }

   public SelfRefreshingSamlTokenCache(
         X509Certificate cert,
         PrivateKey key,
         ClientHelper helper,
         int tokenLifeTimeSecs) {
      if (tokenLifeTimeSecs <= 0) {
         throw new IllegalArgumentException("Token life time (in seconds) must be greater than 0!");
      }
      _cert = cert;
      _key = key;
      _clientHelper = helper;
      _tokenLifeTimeSecs = tokenLifeTimeSecs;
      if (_log.isDebugEnabled()) {
         _log.debug(String.format("SelfRefreshingSamlTokenCache (%x): Token lifetime is %d secs",
               this.hashCode(),
               _tokenLifeTimeSecs));
      }
   }

   /**
    * Get a cached SAML token, refreshing it if necessary in order to guarantee a minimum
    * allowed time-to-live value on it.
    * @param - minTimeToLiveSecs - The minimum number of seconds of w-c-t life desired for
    * this token. If the life of the cached token is less, a new token will be acquired.
    * @return - The SAML token associated with the (cert, key, lifetime) tuple bound to this
    * instance.
    * @throws SelfRefreshingSamlTokenCacheException
    */
   public synchronized SamlToken getToken(
         int minTimeToLiveSecs
         ) throws SelfRefreshingSamlTokenCacheException {
      if (_log.isTraceEnabled()) {
         _log.trace(String.format("getToken (%x, %d): Entering", this.hashCode(), minTimeToLiveSecs));
      }
      try {
         // The null check short-circuits, so willExpire never reads a missing token.
         if ( (_token == null) || willExpire(minTimeToLiveSecs)) {
            if (_log.isDebugEnabled()) {
               _log.debug(String.format("getToken (%x, %d): Acquiring new token", this.hashCode(), minTimeToLiveSecs));
            }
            // Requests the larger of the two values. With a 3600 s lifetime, a minimum of 7200
            // asks for 7200 s and a minimum of 300 asks for 3600 s.
            int newTokenLifeTimeSecs =
                  (minTimeToLiveSecs > _tokenLifeTimeSecs) ? minTimeToLiveSecs : _tokenLifeTimeSecs;
            // If acquisition throws, the previously cached token stays in place and the exception
            // is wrapped below.
            _token = _clientHelper.acquireTokenByCertificate(_cert, _key, newTokenLifeTimeSecs);
         }
         if (_log.isTraceEnabled()) {
            _log.trace(String.format("getToken (%x, %d): Leaving", this.hashCode(), minTimeToLiveSecs));
         }
         return _token;
      } catch (Exception e) {
         throw new SelfRefreshingSamlTokenCacheException(e);
      }
   }

   /**
    * Get a cached SAML token, refreshing it if necessary in order to guarantee a minimum
    * allowed time-to-live value on it. This version of the call will attempt to get a new
    * token when there are DEFAULT_MIN_SECS_TO_LIVE (300s) left on
    * the current token.
    * @return - The SAML token associated with the (cert, key, lifetime) tuple bound to this
    * instance.
    * @throws SelfRefreshingSamlTokenCacheException
    */
   public synchronized SamlToken getToken()
         throws SelfRefreshingSamlTokenCacheException {
      if (_log.isDebugEnabled()) {
         _log.debug(String.format("getToken (%x): Entering", this.hashCode()));
      }
      // Java monitors are reentrant: this thread already holds the lock, so the nested
      // synchronized call does not block.
      SamlToken token = getToken(DEFAULT_MIN_SECS_TO_LIVE);
      if (_log.isDebugEnabled()) {
         _log.debug(String.format("getToken (%x): Leaving", this.hashCode()));
      }
      return token;
   }

   /**
    * @param minSecsToLive - Desired duration
    * @return Flag indicating whether the cached token would expire before
    *    that many seconds have passed.
    */
   private boolean willExpire(int minSecsToLive) {
      // True when now plus the minimum passes the expiry. The 1000L forces long arithmetic,
      // because an int product would overflow above 2,147,483 seconds. For example, 300 becomes
      // 300000 ms.
      return (
            System.currentTimeMillis()
            + minSecsToLive * 1000L
            > _token.getExpirationTime().getTime());
   }
}
