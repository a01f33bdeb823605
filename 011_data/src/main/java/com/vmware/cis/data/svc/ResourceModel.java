/*
 * Client calls of the resource model query: a QuerySpec goes in and a ResultSet comes back, either
 * returned by a blocking call or delivered to an AsyncCallback, optionally under an
 * InvocationConfig.
 */
package com.vmware.cis.data.svc;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.client.AsyncCallback;
import com.vmware.vapi.bindings.client.InvocationConfig;

/**
 * Client side of the <code>com.vmware.cis.data.svc.resource_model</code> interface.
 */
public interface ResourceModel extends Service, ResourceModelTypes {

    public ResultSet query(QuerySpec querySpec);

    public ResultSet query(QuerySpec querySpec, InvocationConfig config);

    public void query(QuerySpec querySpec, AsyncCallback<ResultSet> callback);

    public void query(QuerySpec querySpec, AsyncCallback<ResultSet> callback, InvocationConfig config);
}
