// Stand-in for the vAPI client callback com.vmware.vapi.bindings.client.AsyncCallback (outside code).
package com.vmware.vapi.bindings.client;

/**
 * Receives the outcome of an asynchronous stub call: either a result or an error.
 */
public abstract class AsyncCallback<T> {

    public abstract void onResult(T result);

    public abstract void onError(RuntimeException error);
}
