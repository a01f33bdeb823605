/*
 * Server-side counterpart of the client interface, with one method per operation. Each method
 * takes the same inputs plus an AsyncContext through which the implementation delivers its result,
 * which is Void for create, delete and set.
 */
package com.vmware.cis.component;

import com.vmware.vapi.bindings.server.AsyncContext;

import java.util.List;

public interface ServiceProvider extends com.vmware.vapi.bindings.Service, ServiceTypes {

    public void create(
        String serviceId,
        ServiceTypes.CreateSpec serviceSpec,
        AsyncContext<Void> completionContext
    );

    public void delete(
        String serviceId,
        AsyncContext<Void> completionContext
    );

    public void set(
        String serviceId,
        ServiceTypes.SetSpec serviceSpec,
        AsyncContext<Void> completionContext
    );

    /**
     * Get reports its Info through the context instead of returning it.
     */
    public void get(
        String serviceId,
        AsyncContext<ServiceTypes.Info> completionContext
    );

    public void list(
        ServiceTypes.Filter filterCriteria,
        AsyncContext<List<ServiceTypes.SearchResult>> completionContext
    );

}
