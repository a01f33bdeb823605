/*
 * Server side of the same query: the provider completes the ResultSet through the given
 * AsyncContext instead of returning it.
 */
package com.vmware.cis.data.svc;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.server.AsyncContext;

/**
 * Provider side of the <code>com.vmware.cis.data.svc.resource_model</code> interface.
 */
public interface ResourceModelProvider extends Service, ResourceModelTypes {

    public void query(QuerySpec querySpec, AsyncContext<ResultSet> ctx);
}
