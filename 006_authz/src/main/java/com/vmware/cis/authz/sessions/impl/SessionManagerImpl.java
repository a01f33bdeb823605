/*
 * Keeps open sessions in one concurrent map from a random base64url id to a Session; create, find
 * and close all share this map. create first sweeps idle sessions, then registers the caller's
 * principal with the authorization manager, and only after that stores the new id. find, used by
 * delete, keepAlive and authenticate, resolves an id, closes it if it has gone idle and otherwise
 * refreshes its last-use time. close is the one place a session leaves the map, and it releases
 * the principal with notifyRemove. The async operations run the sync ones through
 * AuthzData.complete.
 */
package com.vmware.cis.authz.sessions.impl;

import com.vmware.cis.authorization.impl.PrincipalImpl;
import com.vmware.cis.authz.impl.AuthzData;
import com.vmware.cis.authz.sessions.SessionManagerProvider;
import com.vmware.cis.authz.sessions.SessionManagerSyncProvider;
import com.vmware.cis.core.exception.AuthorizationException;
import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.security.AuthenticationHandler;
import com.vmware.vapi.security.PrincipalId;
import com.vmware.vapi.security.SessionSecurityContext;
import com.vmware.vapi.std.LocalizableMessage;
import com.vmware.vapi.std.errors.Unauthenticated;
import com.vmware.vapi.std.errors.Unauthorized;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Default implementation of the session manager: create opens a session for the authenticated
 * caller and answers its secret id; calls that carry that id (scheme session_id) are
 * authenticated by this class as an AuthenticationHandler, keep_alive keeps the session from
 * expiring and delete closes it. Each session counts as one use of its principal in the
 * authorization engine, which refuses a principal past its limit of sessions.
 */
public class SessionManagerImpl implements SessionManagerProvider, SessionManagerSyncProvider,
        AuthenticationHandler {
    /** A session unused for this long (milliseconds) is closed. */
    static final long IDLE_TIMEOUT = 30 * 60 * 1000L;

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    private final AuthzData data;

    public SessionManagerImpl(AuthzData data) {
        this.data = data;
    }

    @Override
    public char [] create(InvocationContext ctx) {
        // The caller's identity is the AuthenticationResult held in the security context under
        // authn_data_id. A missing context, or any other value there, fails with Unauthenticated
        // before any state changes.
        Object authn = ctx.getExecutionContext().retrieveSecurityContext() != null
                ? ctx.getExecutionContext().retrieveSecurityContext().getProperty("authn_data_id") : null;
        if (!(authn instanceof AuthenticationResult)) {
            throw new Unauthenticated(message("The caller is not authenticated"), null);
        }
        Session session = new Session((AuthenticationResult) authn);
        long now = System.currentTimeMillis();
        // Idle sessions are closed before the new one is counted, so their principals are released
        // through notifyRemove ahead of the limit check in notifyAdd.
        for (Map.Entry<String, Session> entry : sessions.entrySet()) {
            if (now - entry.getValue().lastUsed > IDLE_TIMEOUT) {
                close(entry.getKey());
            }
        }
        // A refused principal becomes Unauthorized, and since the id is stored only after this
        // succeeds, no session is left behind.
        try {
            data.getManager().notifyAdd(session.principal, false);
        } catch (AuthorizationException e) {
            throw new Unauthorized(message(e.getMessage()), null);
        }
        // 32 random bytes encode to a 43-character URL-safe id without padding: 32 × 8 = 256 bits,
        // and 256 / 6 rounds up to 43 characters.
        byte[] secret = new byte[32];
        RANDOM.nextBytes(secret);
        String id = Base64.getUrlEncoder().withoutPadding().encodeToString(secret);
        sessions.put(id, session);
        return id.toCharArray();
    }

    @Override
    public void delete(InvocationContext ctx) {
        String id = sessionId(ctx.getExecutionContext().retrieveSecurityContext());
        // find throws Unauthenticated for an unknown or idle id, which close alone would ignore
        // while still succeeding.
        find(id);
        close(id);
    }

    @Override
    public void keepAlive(InvocationContext ctx) {
        // Succeeds only for an open session, and it is find's update of lastUsed that keeps the
        // session alive.
        find(sessionId(ctx.getExecutionContext().retrieveSecurityContext()));
    }

    @Override
    public void create(AsyncContext<char []> ctx) {
        AuthzData.complete(ctx, () -> create(ctx.getInvocationContext()));
    }

    @Override
    public void delete(AsyncContext<Void> ctx) {
        AuthzData.complete(ctx, () -> {
            delete(ctx.getInvocationContext());
            return null;
        });
    }

    @Override
    public void keepAlive(AsyncContext<Void> ctx) {
        AuthzData.complete(ctx, () -> {
            keepAlive(ctx.getInvocationContext());
            return null;
        });
    }

    /**
     * Accepts a call that carries the id of an open session, as the caller of that session.
     */
    @Override
    public void authenticate(ExecutionContext.SecurityContext ctx, AsyncHandle<AuthenticationResult> asyncHandle) {
        Session session;
        try {
            // Failures such as Unauthenticated from find go to the handle rather than being thrown
            // to the caller.
            session = find(sessionId(ctx));
        } catch (RuntimeException e) {
            asyncHandle.setError(e);
            return;
        }
        asyncHandle.setResult(session.authn);
    }

    @Override
    public List<String> supportedAuthenticationSchemes() {
        return Collections.singletonList(SessionSecurityContext.SESSION_ID_SCHEME_ID);
    }

    private static String sessionId(ExecutionContext.SecurityContext ctx) {
        Object id = ctx != null ? ctx.getProperty(SessionSecurityContext.SESSION_ID_KEY) : null;
        // The id may arrive as a char array, the form create returns, or as any object read
        // through its toString. A missing property gives null, which find rejects.
        return id instanceof char[] ? new String((char[]) id) : id != null ? id.toString() : null;
    }

    /**
     * @return the open session of the id, now marked as used
     */
    private Session find(String id) {
        Session session = id != null ? sessions.get(id) : null;
        // The comparison is strict: with the 1,800,000 ms timeout, a session last used exactly
        // 1,800,000 ms ago stays open and one more millisecond closes it.
        if (session != null && System.currentTimeMillis() - session.lastUsed > IDLE_TIMEOUT) {
            close(id);
            session = null;
        }
        if (session == null) {
            throw new Unauthenticated(message("No session of this id is open"), null);
        }
        // Sessions close only here and in create's sweep, as they are looked at; nothing else
        // checks their age.
        session.lastUsed = System.currentTimeMillis();
        return session;
    }

    private void close(String id) {
        // remove returns null for an id that is already gone, so two closes of one session call
        // notifyRemove once.
        Session session = sessions.remove(id);
        if (session != null) {
            data.getManager().notifyRemove(session.principal);
        }
    }

    private static List<LocalizableMessage> message(String text) {
        return Collections.singletonList(new LocalizableMessage("com.vmware.cis.authz.session", text,
                Collections.<String>emptyList()));
    }

    /** An open session: who opened it and when it was last used. */
    private static final class Session {
        final AuthenticationResult authn;
        final PrincipalImpl principal;
        /**
         * volatile because find writes it from one call while create's sweep may read it from
         * another.
         */
        volatile long lastUsed = System.currentTimeMillis();

        Session(AuthenticationResult authn) {
            this.authn = authn;
            Set<String> groups = new HashSet<String>();
            for (PrincipalId group : authn.getGroups()) {
                groups.add(name(group));
            }
            this.principal = new PrincipalImpl(name(authn.getUser()), groups);
        }

        private static String name(PrincipalId id) {
            return id.getDomain() != null ? id.getName() + "@" + id.getDomain() : id.getName();
        }
    }
}
