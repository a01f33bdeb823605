/*
 * Keeps in-memory login sessions. login stores the caller's current authentication result under a
 * random UUID and returns that id. The nested handler later resolves the session-id scheme back to
 * that stored result. Both share one ConcurrentHashMap, so sessions exist only in this process and
 * are lost when it stops. logout removes an entry, and getAuthenticationHandler exposes the
 * handler for registration.
 */
package com.vmware.cis.services.cm.service.auth;

import com.vmware.cis.component.SessionManagerProvider;
import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.cis.authn.SecurityContextFactory;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.security.AuthenticationHandler;
import com.vmware.vapi.security.PrincipalId;
import com.vmware.vapi.security.SessionSecurityContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SessionManagerImpl implements SessionManagerProvider {
  protected static final Log _log = LogFactory.getLog(SessionManagerImpl.class);

  private static class Session {
    private final String _sessionId;
    private final AuthenticationHandler.AuthenticationResult _authData;
    /**
     * Set with nanoTime on creation and on each successful authenticate; it is meaningful only as
     * a difference between readings, not as a clock time.
     */
    private volatile long _lastAccessTime;

    Session(String sessionId, AuthenticationHandler.AuthenticationResult authData) {
      this._sessionId = sessionId;
      this._authData = authData;
      this._lastAccessTime = System.nanoTime();
    }
  }

  private static String printPid(PrincipalId pid) {
    return pid.getName() + "@" + pid.getDomain();
  }

  private static String printPids(Iterable<PrincipalId> pids) {
    StringBuilder ret = new StringBuilder();
    for (PrincipalId pid : pids) {
      ret.append(printPid(pid));
      ret.append(" ");
    }

    return ret.toString();
  }

  private static class SessionAuthenticationHandler implements AuthenticationHandler {
    private static final List<String> SCHEMES =
        Collections.unmodifiableList(Arrays.asList("com.vmware.vapi.std.security.session_id"));

    private final Map<String, Session> _sessions;

    SessionAuthenticationHandler(Map<String, Session> sessions) {
      this._sessions = sessions;
    }

    @Override
    public void authenticate(ExecutionContext.SecurityContext ctx,
        AsyncHandle<AuthenticationHandler.AuthenticationResult> asyncHandle) {
      String sessionId = null;
      try {
        SessionSecurityContext sessCtx = SecurityContextFactory.parseSessionSecurityContext(ctx);

        // Converted to a String so it matches the keys login created from UUID.toString().
        sessionId = new String(sessCtx.getSessionId());

        // An unknown or removed id gives null here. The NullPointerException on the next line is
        // caught below and reported through setError.
        Session session = _sessions.get(sessionId);
        _log.info("authenticate: Session belongs to " + printPid(session._authData.getUser()));
        asyncHandle.setResult(session._authData);

        // Updated only after setResult, so only sessions that resolved successfully get a new
        // access time.
        session._lastAccessTime = System.nanoTime();
      } catch (RuntimeException e) {
        _log.error("authenticate: Failed to get session authentication data", e);
        asyncHandle.setError(e);
      }
    }

    @Override
    public List<String> supportedAuthenticationSchemes() {
      return SCHEMES;
    }
  }

  private final Map<String, Session> _sessions = new ConcurrentHashMap<String, SessionManagerImpl.Session>();
  private final SessionAuthenticationHandler _authHandler = new SessionAuthenticationHandler(_sessions);

  public void login(AsyncContext<char[]> ctx) {
    ExecutionContext.SecurityContext secCtx = getSecurityContext(ctx);
    AuthenticationHandler.AuthenticationResult authRes =
        (AuthenticationHandler.AuthenticationResult) secCtx.getProperty("authn_data_id");

    // Add session to in-memory dictionary
    String sessionId = UUID.randomUUID().toString();
    // Stores the result of the authentication that ran for this login call, and every later
    // request on the session reuses that same object.
    _sessions.put(sessionId, new Session(sessionId, authRes));

    _log.info(String.format("Created session; user: %s, groups: %s",
        printPid(authRes.getUser()), printPids(authRes.getGroups())));

    // Returned as char[] to match the AsyncContext type; authenticate turns the id back into a
    // String key.
    ctx.setResult(sessionId.toCharArray());
  }

  public void keepAlive(AsyncContext<Void> ctx) {
    // Sets an empty result only; this method itself neither refreshes nor expires any session.
    ctx.setResult(null);
  }

  public void logout(AsyncContext<Void> ctx) {
    ExecutionContext.SecurityContext secCtx = getSecurityContext(ctx);
    SessionSecurityContext sessCtx = SecurityContextFactory.parseSessionSecurityContext(secCtx);

    // Without a session security context nothing is removed and the call still completes; removing
    // an id that is absent changes nothing.
    if (sessCtx != null) {
      String sessionId = new String(sessCtx.getSessionId());
      _log.info("Deleting session");
      _sessions.remove(sessionId);
    }
    ctx.setResult(null);
  }

  public AuthenticationHandler getAuthenticationHandler() {
    return _authHandler;
  }

  private static ExecutionContext.SecurityContext getSecurityContext(AsyncContext<?> ctx) {
    InvocationContext invCtx = ctx.getInvocationContext();
    ExecutionContext exeCtx = invCtx.getExecutionContext();
    return exeCtx.retrieveSecurityContext();
  }
}
