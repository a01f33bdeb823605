/*
 * Declares the client calls of the session manager interface: login, logout and keep-alive, each
 * in four forms that either block and return the result or hand it to an AsyncCallback, with or
 * without an InvocationConfig.
 */
package com.vmware.cis.data.session;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.client.AsyncCallback;
import com.vmware.vapi.bindings.client.InvocationConfig;

/**
 * Client side of the <code>com.vmware.cis.data.session.session_manager</code> interface.
 */
public interface SessionManager extends Service {

    /**
     * Blocks until the call ends and returns the char array; the three overloads below send the
     * same token but add a config, a callback or both.
     */
    public char[] login(String delegatedTokenXml);

    public char[] login(String delegatedTokenXml, InvocationConfig invocationConfig);

    public void login(String delegatedTokenXml, AsyncCallback<char[]> asyncCallback);

    public void login(String delegatedTokenXml, AsyncCallback<char[]> asyncCallback, InvocationConfig invocationConfig);

    public void logout();

    public void logout(InvocationConfig invocationConfig);

    public void logout(AsyncCallback<Void> asyncCallback);

    public void logout(AsyncCallback<Void> asyncCallback, InvocationConfig invocationConfig);

    public void keepAlive();

    public void keepAlive(InvocationConfig invocationConfig);

    public void keepAlive(AsyncCallback<Void> asyncCallback);

    public void keepAlive(AsyncCallback<Void> asyncCallback, InvocationConfig invocationConfig);
}
