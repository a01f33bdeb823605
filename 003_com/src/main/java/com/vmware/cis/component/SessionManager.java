package com.vmware.cis.component;

import com.vmware.vapi.bindings.client.AsyncCallback;
import com.vmware.vapi.bindings.client.InvocationConfig;

/**
 * Interface for session-related operations.
 * 
 * The session manager operations are related to a session and they must be executing in the
 * context of the session.
 */
public interface SessionManager extends com.vmware.vapi.bindings.Service, SessionManagerTypes{

    /**
     * Retrieve a session authorization.
     * 
     * ##Preconditions
     * 
     * The operation must be called with a not authenticated identity. 
     * Use {@link #keepAlive}() to extend session expiration.
     * 
     * ##Postconditions
     * 
     * A new session is generated for the caller (can be a tenant).
     * 
     * ##Errors
     * 
     * An {@link com.vmware.vapi.std.errors.AlreadyAuthenticated} exception is thrown
     * if the caller is already authenticated. In a case when session time out,
     * the regular case when receive {@link com.vmware.vapi.std.errors.Unauthenticated}
     *         exception and try login and send the invoke operation again. No data is lost. 
     * If the session manager cannot authenticate an operation for the tenant ID
     * in the session/context, it throws an {@link com.vmware.vapi.std.errors.Unauthorized} 
     * exception.
     * 
     *
     * @return 
     *  If the operation completes successfully, a session ID for the caller is returned. 
     * The system will required session identifier as security tokens for other operations.
     *
     * @throws com.vmware.vapi.std.errors.AlreadyAuthenticated
     *             if the caller is already an authenticated identity.
     * @throws com.vmware.vapi.std.errors.Unauthorized
     *             $UNAUTHENTICATED_ERROR_DOC
     */
    public char[] login();

    /**
     * Retrieve a session authorization.
     * 
     * ##Preconditions
     * 
     * The operation must be called with a not authenticated identity. 
     * Use {@link #keepAlive}() to extend session expiration.
     * 
     * ##Postconditions
     * 
     * A new session is generated for the caller (can be a tenant).
     * 
     * ##Errors
     * 
     * An {@link com.vmware.vapi.std.errors.AlreadyAuthenticated} exception is thrown
     * if the caller is already authenticated. In a case when session time out,
     * the regular case when receive {@link com.vmware.vapi.std.errors.Unauthenticated}
     *         exception and try login and send the invoke operation again. No data is lost. 
     * If the session manager cannot authenticate an operation for the tenant ID
     * in the session/context, it throws an {@link com.vmware.vapi.std.errors.Unauthorized} 
     * exception.
     * 
     *
     * @return 
     *  If the operation completes successfully, a session ID for the caller is returned. 
     * The system will required session identifier as security tokens for other operations.
     *
     * @throws com.vmware.vapi.std.errors.AlreadyAuthenticated
     *             if the caller is already an authenticated identity.
     * @throws com.vmware.vapi.std.errors.Unauthorized
     *             $UNAUTHENTICATED_ERROR_DOC
     */
    public char[] login(InvocationConfig invocationConfig);

    /**
     * Retrieve a session authorization. (Asynchronous)
     * 
     * ##Preconditions
     * 
     * The operation must be called with a not authenticated identity. 
     * Use {@link #keepAlive}() to extend session expiration.
     * 
     * ##Postconditions
     * 
     * A new session is generated for the caller (can be a tenant).
     * 
     * ##Errors
     * 
     * An {@link com.vmware.vapi.std.errors.AlreadyAuthenticated} exception is thrown
     * if the caller is already authenticated. In a case when session time out,
     * the regular case when receive {@link com.vmware.vapi.std.errors.Unauthenticated}
     *         exception and try login and send the invoke operation again. No data is lost. 
     * If the session manager cannot authenticate an operation for the tenant ID
     * in the session/context, it throws an {@link com.vmware.vapi.std.errors.Unauthorized} 
     * exception.
     * 
     *
     * @return 
     *  If the operation completes successfully, a session ID for the caller is returned. 
     * The system will required session identifier as security tokens for other operations.
     *
     * @throws com.vmware.vapi.std.errors.AlreadyAuthenticated
     *             if the caller is already an authenticated identity.
     * @throws com.vmware.vapi.std.errors.Unauthorized
     *             $UNAUTHENTICATED_ERROR_DOC
     */
    public void login(AsyncCallback<char[]> asyncCallback);

    /**
     * Retrieve a session authorization. (Asynchronous)
     * 
     * ##Preconditions
     * 
     * The operation must be called with a not authenticated identity. 
     * Use {@link #keepAlive}() to extend session expiration.
     * 
     * ##Postconditions
     * 
     * A new session is generated for the caller (can be a tenant).
     * 
     * ##Errors
     * 
     * An {@link com.vmware.vapi.std.errors.AlreadyAuthenticated} exception is thrown
     * if the caller is already authenticated. In a case when session time out,
     * the regular case when receive {@link com.vmware.vapi.std.errors.Unauthenticated}
     *         exception and try login and send the invoke operation again. No data is lost. 
     * If the session manager cannot authenticate an operation for the tenant ID
     * in the session/context, it throws an {@link com.vmware.vapi.std.errors.Unauthorized} 
     * exception.
     * 
     *
     * @return 
     *  If the operation completes successfully, a session ID for the caller is returned. 
     * The system will required session identifier as security tokens for other operations.
     *
     * @throws com.vmware.vapi.std.errors.AlreadyAuthenticated
     *             if the caller is already an authenticated identity.
     * @throws com.vmware.vapi.std.errors.Unauthorized
     *             $UNAUTHENTICATED_ERROR_DOC
     */
    public void login(AsyncCallback<char[]> asyncCallback, InvocationConfig invocationConfig);

    /**
     * Invalidate the session. After this operation succeeds, the session of the caller
     * stored by the session manager is replaced. The session manager ignores session 
     * timeout when the user identity is logged out.
     * 
     * ##Preconditions
     * 
     * There is already an authenticated session.
     * 
     * ##Postconditions
     * 
     * The authentication session for the caller should be invalidated.
     * The operations is best-effort if the session timed out or something goes wrong
     * (e.g. session was removed by other operations). Internal errors are logged
     * but no exceptions thrown.
     * 
     *
     * @throws com.vmware.vapi.std.errors.Unauthenticated
     *             $UNAUTHENTICATED_ERROR_DOC
     */
    public void logout();

    /**
     * Invalidate the session. After this operation succeeds, the session of the caller
     * stored by the session manager is replaced. The session manager ignores session 
     * timeout when the user identity is logged out.
     * 
     * ##Preconditions
     * 
     * There is already an authenticated session.
     * 
     * ##Postconditions
     * 
     * The authentication session for the caller should be invalidated.
     * The operations is best-effort if the session timed out or something goes wrong
     * (e.g. session was removed by other operations). Internal errors are logged
     * but no exceptions thrown.
     * 
     *
     * @throws com.vmware.vapi.std.errors.Unauthenticated
     *             $UNAUTHENTICATED_ERROR_DOC
     */
    public void logout(InvocationConfig invocationConfig);

    /**
     * Invalidate the session. After this operation succeeds, the session of the caller
     * stored by the session manager is replaced. The session manager ignores session 
     * timeout when the user identity is logged out. (Asynchronous)
     * 
     * ##Preconditions
     * 
     * There is already an authenticated session.
     * 
     * ##Postconditions
     * 
     * The authentication session for the caller should be invalidated.
     * The operations is best-effort if the session timed out or something goes wrong
     * (e.g. session was removed by other operations). Internal errors are logged
     * but no exceptions thrown.
     * 
     *
     * @throws com.vmware.vapi.std.errors.Unauthenticated
     *             $UNAUTHENTICATED_ERROR_DOC
     */
    public void logout(AsyncCallback<Void> asyncCallback);

    /**
     * Invalidate the session. After this operation succeeds, the session of the caller
     * stored by the session manager is replaced. The session manager ignores session 
     * timeout when the user identity is logged out. (Asynchronous)
     * 
     * ##Preconditions
     * 
     * There is already an authenticated session.
     * 
     * ##Postconditions
     * 
     * The authentication session for the caller should be invalidated.
     * The operations is best-effort if the session timed out or something goes wrong
     * (e.g. session was removed by other operations). Internal errors are logged
     * but no exceptions thrown.
     * 
     *
     * @throws com.vmware.vapi.std.errors.Unauthenticated
     *             $UNAUTHENTICATED_ERROR_DOC
     */
    public void logout(AsyncCallback<Void> asyncCallback, InvocationConfig invocationConfig);

    /**
     * Updates the timestamp for invoke sessions defined as 
     * (not logout). {@link 
     * #keepAlive}() can be also used as heartbeat from client. When the session is authenticated, the timestamp for session of the logged-in identity is updated and 
     * the consecutive invoke operations can use the updated data. Identities can be 
     * logged out when session is terminated (session manager is logout or session 
     * timeout happens) and the following exception is thrown.
     * 
     * ##Preconditions
     * 
     * The caller should be with authenticated identity APIs. This can be session or 
     * other authentication mechanisms.
     * 
     * ##Postconditions
     * 
     * The timestamp for invoke session of the caller should be updated but only the 
     * session manager knows about the timestamp update.
     * 
     *
     * @throws com.vmware.vapi.std.errors.Unauthenticated
     *             $UNAUTHENTICATED_ERROR_DOC
     */
    public void keepAlive();

    /**
     * Updates the timestamp for invoke sessions defined as 
     * (not logout). {@link 
     * #keepAlive}() can be also used as heartbeat from client. When the session is authenticated, the timestamp for session of the logged-in identity is updated and 
     * the consecutive invoke operations can use the updated data. Identities can be 
     * logged out when session is terminated (session manager is logout or session 
     * timeout happens) and the following exception is thrown.
     * 
     * ##Preconditions
     * 
     * The caller should be with authenticated identity APIs. This can be session or 
     * other authentication mechanisms.
     * 
     * ##Postconditions
     * 
     * The timestamp for invoke session of the caller should be updated but only the 
     * session manager knows about the timestamp update.
     * 
     *
     * @throws com.vmware.vapi.std.errors.Unauthenticated
     *             $UNAUTHENTICATED_ERROR_DOC
     */
    public void keepAlive(InvocationConfig invocationConfig);

    /**
     * Updates the timestamp for invoke sessions defined as 
     * (not logout). {@link 
     * #keepAlive}() can be also used as heartbeat from client. When the session is authenticated, the timestamp for session of the logged-in identity is updated and 
     * the consecutive invoke operations can use the updated data. Identities can be 
     * logged out when session is terminated (session manager is logout or session 
     * timeout happens) and the following exception is thrown. (Asynchronous)
     * 
     * ##Preconditions
     * 
     * The caller should be with authenticated identity APIs. This can be session or 
     * other authentication mechanisms.
     * 
     * ##Postconditions
     * 
     * The timestamp for invoke session of the caller should be updated but only the 
     * session manager knows about the timestamp update.
     * 
     *
     * @throws com.vmware.vapi.std.errors.Unauthenticated
     *             $UNAUTHENTICATED_ERROR_DOC
     */
    public void keepAlive(AsyncCallback<Void> asyncCallback);

    /**
     * Updates the timestamp for invoke sessions defined as 
     * (not logout). {@link 
     * #keepAlive}() can be also used as heartbeat from client. When the session is authenticated, the timestamp for session of the logged-in identity is updated and 
     * the consecutive invoke operations can use the updated data. Identities can be 
     * logged out when session is terminated (session manager is logout or session 
     * timeout happens) and the following exception is thrown. (Asynchronous)
     * 
     * ##Preconditions
     * 
     * The caller should be with authenticated identity APIs. This can be session or 
     * other authentication mechanisms.
     * 
     * ##Postconditions
     * 
     * The timestamp for invoke session of the caller should be updated but only the 
     * session manager knows about the timestamp update.
     * 
     *
     * @throws com.vmware.vapi.std.errors.Unauthenticated
     *             $UNAUTHENTICATED_ERROR_DOC
     */
    public void keepAlive(AsyncCallback<Void> asyncCallback, InvocationConfig invocationConfig);

}
