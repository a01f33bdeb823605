package com.vmware.cis.authz.sessions;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.client.AsyncCallback;
import com.vmware.vapi.bindings.client.InvocationConfig;

/**
 * Client interface of the session_manager service: each operation in sync and async form, each
 * with and without an InvocationConfig.
 */
public interface SessionManager extends Service, SessionManagerTypes {

    char [] create();

    char [] create(InvocationConfig invocationConfig);

    void create(AsyncCallback<char []> callback);

    void create(AsyncCallback<char []> callback, InvocationConfig invocationConfig);

    void delete();

    void delete(InvocationConfig invocationConfig);

    void delete(AsyncCallback<Void> callback);

    void delete(AsyncCallback<Void> callback, InvocationConfig invocationConfig);

    void keepAlive();

    void keepAlive(InvocationConfig invocationConfig);

    void keepAlive(AsyncCallback<Void> callback);

    void keepAlive(AsyncCallback<Void> callback, InvocationConfig invocationConfig);
}
