/*
 * Server-side counterpart of SessionManager: none of the three operations returns a value, and
 * each completes its result through the AsyncContext it is given.
 */
package com.vmware.cis.data.session;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.server.AsyncContext;

/**
 * Provider side of the <code>com.vmware.cis.data.session.session_manager</code> interface.
 */
public interface SessionManagerProvider extends Service {

    public void login(String delegatedTokenXml, AsyncContext<char[]> asyncContext);

    public void logout(AsyncContext<Void> asyncContext);

    public void keepAlive(AsyncContext<Void> asyncContext);
}
