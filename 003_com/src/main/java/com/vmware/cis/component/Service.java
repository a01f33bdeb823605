/*
 * Client-side contract for five operations on service entries keyed by a string id: create,
 * delete, set, get and list. Each operation has four overloads: blocking, blocking with an
 * InvocationConfig, callback-based, and callback-based with an InvocationConfig. The callback
 * forms return void and deliver their result to the AsyncCallback.
 */
package com.vmware.cis.component;

import com.vmware.vapi.bindings.client.AsyncCallback;
import com.vmware.vapi.bindings.client.InvocationConfig;

import java.util.List;

/**
 * Extending ServiceTypes lets callers reach CreateSpec, SetSpec, Info, Filter and SearchResult
 * through this interface.
 */
public interface Service extends com.vmware.vapi.bindings.Service, ServiceTypes {

    /**
     * The new entry's id is passed apart from its CreateSpec, and the three overloads that follow
     * keep these two arguments first.
     */
    public void create(
        String serviceId,
        ServiceTypes.CreateSpec serviceSpec
    );

    public void create(
        String serviceId,
        ServiceTypes.CreateSpec serviceSpec,
        InvocationConfig config
    );

    public void create(
        String serviceId,
        ServiceTypes.CreateSpec serviceSpec,
        AsyncCallback<Void> callback
    );

    public void create(
        String serviceId,
        ServiceTypes.CreateSpec serviceSpec,
        AsyncCallback<Void> callback,
        InvocationConfig config
    );

    public void delete(
        String serviceId
    );

    public void delete(
        String serviceId,
        InvocationConfig config
    );

    public void delete(
        String serviceId,
        AsyncCallback<Void> callback
    );

    public void delete(
        String serviceId,
        AsyncCallback<Void> callback,
        InvocationConfig config
    );

    public void set(
        String serviceId,
        ServiceTypes.SetSpec serviceSpec
    );

    public void set(
        String serviceId,
        ServiceTypes.SetSpec serviceSpec,
        InvocationConfig config
    );

    public void set(
        String serviceId,
        ServiceTypes.SetSpec serviceSpec,
        AsyncCallback<Void> callback
    );

    public void set(
        String serviceId,
        ServiceTypes.SetSpec serviceSpec,
        AsyncCallback<Void> callback,
        InvocationConfig config
    );

    /**
     * Blocking get returns the Info directly, while the callback forms below return void and pass
     * the same type to an AsyncCallback.
     */
    public ServiceTypes.Info get(
        String serviceId
    );

    public ServiceTypes.Info get(
        String serviceId,
        InvocationConfig config
    );

    public void get(
        String serviceId,
        AsyncCallback<ServiceTypes.Info> callback
    );

    public void get(
        String serviceId,
        AsyncCallback<ServiceTypes.Info> callback,
        InvocationConfig config
    );

    /**
     * The filter is the only input, and each match comes back as a SearchResult rather than a full
     * Info.
     */
    public List<ServiceTypes.SearchResult> list(
        ServiceTypes.Filter filterCriteria
    );

    public List<ServiceTypes.SearchResult> list(
        ServiceTypes.Filter filterCriteria,
        InvocationConfig config
    );

    public void list(
        ServiceTypes.Filter filterCriteria,
        AsyncCallback<List<ServiceTypes.SearchResult>> callback
    );

    public void list(
        ServiceTypes.Filter filterCriteria,
        AsyncCallback<List<ServiceTypes.SearchResult>> callback,
        InvocationConfig config
    );

}
