// Stand-in for the vAPI provider-side completion handle com.vmware.vapi.bindings.server.AsyncContext (outside code).
package com.vmware.vapi.bindings.server;

/**
 * Given to asynchronous provider methods: the provider completes the call through it, once.
 */
public interface AsyncContext<T> {

    InvocationContext getInvocationContext();

    void setResult(T result);

    void setError(RuntimeException error);
}
