/*
 * Handles login, logout and keep-alive for client sessions. Login checks the delegated token XML
 * against the STS trust chain, opens a session in the shared SessionPoolManager that hands out
 * that token, and returns the session id. Logout and keepAlive read the session id from the call's
 * security context through FindSession. Each outcome goes back through the AsyncContext, with
 * setError followed by return on failure, so no method throws to its caller.
 */
package com.vmware.cis.data.service.session;

import com.vmware.cis.data.service.impl.ErrorUtil;
import com.vmware.cis.data.session.SessionManagerProvider;
import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.dsig.json.StsTrustChain;
import com.vmware.vcenter.apigw.api.sso.tokenmgmt.SamlTokenEx;
import com.vmware.vim.sso.client.DefaultTokenFactory;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.exception.InvalidTokenException;

import java.security.PrivateKey;
import java.util.Optional;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The <code>com.vmware.cis.data.session.session_manager</code> service: a client logs in with a
 * token the STS signed and gets the id of a session in the pool, which its queries then carry.
 */
public final class SessionManagerImpl implements SessionManagerProvider {
   private static final Logger _logger = LoggerFactory.getLogger(SessionManagerImpl.class);

   private final SessionPoolManager _sessionPool;
   private final StsTrustChain _stsTrustChain;

   public SessionManagerImpl(SessionPoolManager sessionPool, StsTrustChain stsTrustChain) {
      Validate.notNull(sessionPool);
      Validate.notNull(stsTrustChain);
      _sessionPool = sessionPool;
      _stsTrustChain = stsTrustChain;
   }

   @Override
   public void login(String delegatedTokenXml, AsyncContext<char[]> asyncContext) {
      if (delegatedTokenXml == null || delegatedTokenXml.isEmpty()) {
         asyncContext.setError(ErrorUtil.unauthenticated(ErrorUtil.KEY_TOKEN_MISSING,
                                                         "No token given."));
         return;
      }
      SamlToken token;
      try {
         // Parsing and signature checking happen together here; a token not signed by a
         // certificate in the STS trust chain raises InvalidTokenException and is reported as
         // Unauthenticated.
         token = DefaultTokenFactory.createToken(delegatedTokenXml, _stsTrustChain.getStsTrustChain());
      } catch (InvalidTokenException e) {
         _logger.info("Rejected login with an invalid token: {}", e.getMessage());
         asyncContext.setError(ErrorUtil.unauthenticated(ErrorUtil.KEY_TOKEN_MISSING,
                                                         "Invalid token: " + e.getMessage()));
         return;
      }
      // Wraps the validated token with no private key, so the session can only present it as a
      // bearer token.
      SamlTokenEx tokenEx = new SamlTokenEx() {
         @Override
         public SamlToken getToken() {
            return token;
         }

         @Override
         public Optional<PrivateKey> getPrivateKey() {
            return Optional.empty();
         }
      };
      // The provider ignores the SSO domain it is asked for and returns this one token every time.
      Session session = _sessionPool.createSession(ssoDomain -> tokenEx);
      _logger.info("Session opened for {}", token.getSubject());
      asyncContext.setResult(session.getId().toCharArray());
   }

   @Override
   public void logout(AsyncContext<Void> asyncContext) {
      // A call with no session id, or one whose session is already gone, makes removeSession
      // return false; logout still reports success.
      _sessionPool.removeSession(FindSession.getSessionId(asyncContext.getInvocationContext()));
      asyncContext.setResult(null);
   }

   @Override
   public void keepAlive(AsyncContext<Void> asyncContext) {
      try {
         // Only checks that the id names an open session; a missing or unknown id throws
         // Unauthenticated, which is sent back as the call's error.
         FindSession.fromInvocationContext(_sessionPool, asyncContext.getInvocationContext());
      } catch (RuntimeException e) {
         asyncContext.setError(e);
         return;
      }
      asyncContext.setResult(null);
   }
}
