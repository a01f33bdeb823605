/*
 * Declares the client calls of the VM tags service, list and delete, each in four forms. The forms
 * are blocking, blocking with per-call invocation settings, and two asynchronous forms that hand
 * the outcome to a callback.
 */
package com.vmware.vcenter.tags;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.client.AsyncCallback;
import com.vmware.vapi.bindings.client.InvocationConfig;

/**
 * Client side of the <code>com.vmware.vcenter.tags.VM</code> interface.
 */
public interface VM extends Service, VMTypes {

    /**
     * The list input descriptor wraps the filter in an optional type, so the filter may be left
     * unset.
     */
    ListResult list(FilterSpec filter);

    ListResult list(FilterSpec filter, InvocationConfig invocationConfig);

    void list(FilterSpec filter, AsyncCallback<ListResult> asyncCallback);

    void list(FilterSpec filter, AsyncCallback<ListResult> asyncCallback, InvocationConfig invocationConfig);

    /**
     * The tag is declared as a plain string, not optional.
     */
    void delete(String tag);

    void delete(String tag, InvocationConfig invocationConfig);

    /**
     * The callback is typed Void because delete has no result; only completion or an error reaches
     * it.
     */
    void delete(String tag, AsyncCallback<Void> asyncCallback);

    void delete(String tag, AsyncCallback<Void> asyncCallback, InvocationConfig invocationConfig);
}
