/*
 * Acquires and releases CIS sessions through one Session stub built over the given API provider.
 * createSession starts an asynchronous create call authenticated with the credentials' token and
 * returns the future that will hold the new session id. deleteSession authenticates with that
 * session id itself and deletes it. The stub and credentials are set once in the constructor and
 * shared by both calls.
 */
package com.vmware.cis.data.internal.adapters.util.vapi;

import com.vmware.cis.Session;
import com.vmware.cis.data.internal.provider.AuthenticationTokenSource;
import com.vmware.vapi.bindings.client.AsyncCallbackFuture;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.std.errors.Unauthenticated;

import java.util.concurrent.Future;

/**
 * {@link VapiSessionSource} implementation using the CIS session service.
 */
public final class CisSessionVapiSessionSource implements VapiSessionSource {

    private final Session _sessionManager;
    private final AuthenticationTokenSource _credentials;

    /**
     * @param api
     *            VAPI API provider
     * @param credentials
     *            security context
     */
    public CisSessionVapiSessionSource(ApiProvider api,
            AuthenticationTokenSource credentials) {
        assert api != null;
        assert credentials != null;

        _sessionManager = new VapiOsgiAwareStubFactory(api).createStub(Session.class);
        _credentials = credentials;
    }

    @Override
    public Future<char[]> createSession() {
        // The stub completes this future through its callback when the create call returns, so the
        // session id is read from the returned future.
        final AsyncCallbackFuture<char[]> asyncCallbackFuture = new AsyncCallbackFuture<>();
        _sessionManager.create(asyncCallbackFuture,
                VapiInvocationSecurity.cfgWithToken(_credentials));
        return asyncCallbackFuture;
    }

    @Override
    public void deleteSession(final char[] sessionId) {
        // Null ids are ignored and no delete call is sent.
        if (sessionId == null) {
            return;
        }

        try {
            // An Unauthenticated reply means the id no longer works, so it is swallowed like a
            // successful delete.
            _sessionManager.delete(VapiInvocationSecurity.cfgWithSessionId(sessionId));
        } catch (Unauthenticated ignore) {
            // The session is no longer valid
        }
    }
}
