package com.vmware.cis.data.internal.adapters.tagging;

import com.vmware.cis.data.internal.adapters.util.vapi.VapiInvocationSecurity;
import com.vmware.cis.data.internal.adapters.util.vapi.VapiOsgiAwareStubFactory;
import com.vmware.cis.data.internal.adapters.util.vapi.VapiSessionSource;
import com.vmware.cis.data.internal.provider.AuthenticationTokenSource;
import com.vmware.cis.tagging.sessions.SessionManager;
import com.vmware.vapi.bindings.client.AsyncCallbackFuture;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.std.errors.Unauthenticated;

import java.util.concurrent.Future;

/**
 * <p>Implementation of VapiSessionSource for tagging VAPI API.<p>
 * <p>This implementation uses the Tagging API to create VAPI session.<p>
 *
 *
 */
public final class TaggingVapiSessionSource implements VapiSessionSource {
   private final SessionManager _sessionManager;
   private final AuthenticationTokenSource _credentials;

   /**
    *<p>Constructor for the TaggingVapiSessionSource class.</p>
    *
    * @param api VAPI ApiProvider used for authentication.
    * @param credentials the data provider authentication token source.
    */
   TaggingVapiSessionSource(
         ApiProvider api,
         AuthenticationTokenSource credentials) {
      assert api != null;
      assert credentials != null;
      _sessionManager = new VapiOsgiAwareStubFactory(api).createStub(SessionManager.class);
      _credentials = credentials;
   }

   @Override
   public Future<char[]> createSession() {
      // Returns at once. The future completes when the login callback delivers the session id.
      final AsyncCallbackFuture<char[]> asyncCallbackFuture = new AsyncCallbackFuture<>();
      _sessionManager.login(asyncCallbackFuture, VapiInvocationSecurity.cfgWithToken(_credentials));
      return asyncCallbackFuture;
   }

   @Override
   public void deleteSession(final char[] sessionId) {
      // A null id means no session was created, so there is nothing to log out.
      if (sessionId == null) {
         return;
      }
      try {
         // The logout call is authenticated with the same session it deletes. Errors other than
         // Unauthenticated propagate to the caller.
         _sessionManager.logout(VapiInvocationSecurity.cfgWithSessionId(sessionId));
      } catch (final Unauthenticated ignore) {
         // The session is no longer valid, so there is nothing to delete.
      }
   }
}
