/*
 * Client interface for the resource model query call. Each query overload takes a QuerySpec and
 * either returns a ResultSet or hands it to an AsyncCallback, optionally with an InvocationConfig
 * for that call.
 */
package com.vmware.cis.data.provider.vapi;

/**
 * Client side of the <code>com.vmware.cis.data.provider.resource_model</code> interface.
 */
public interface ResourceModel extends com.vmware.vapi.bindings.Service,
    com.vmware.cis.data.provider.vapi.ResourceModelTypes {

    public ResultSet query(QuerySpec querySpec);

    public ResultSet query(QuerySpec querySpec,
        com.vmware.vapi.bindings.client.InvocationConfig config);

    public void query(QuerySpec querySpec,
        com.vmware.vapi.bindings.client.AsyncCallback<ResultSet> completionHandler);

    public void query(QuerySpec querySpec,
        com.vmware.vapi.bindings.client.AsyncCallback<ResultSet> completionHandler,
        com.vmware.vapi.bindings.client.InvocationConfig config);
}
