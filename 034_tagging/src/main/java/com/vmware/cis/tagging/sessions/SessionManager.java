package com.vmware.cis.tagging.sessions;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.client.AsyncCallback;
import com.vmware.vapi.bindings.client.InvocationConfig;

/**
 * Client side of the <code>com.vmware.cis.tagging.sessions.session_manager</code> interface: a
 * caller authenticated by the invocation configuration opens a session and gets its id, and
 * closes the session it names.
 */
public interface SessionManager extends Service {

    void login(AsyncCallback<char[]> asyncCallback, InvocationConfig invocationConfig);

    void logout(InvocationConfig invocationConfig);
}
