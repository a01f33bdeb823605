// Stand-in for the vAPI completion handle com.vmware.vapi.core.AsyncHandle (outside code).
package com.vmware.vapi.core;

import com.vmware.vapi.data.DataValue;

/**
 * Receives the outcome of an asynchronous runtime call.
 */
public abstract class AsyncHandle<T> {

    public abstract void updateProgress(DataValue progress);

    public abstract void setResult(T result);

    public abstract void setError(RuntimeException error);
}
