/*
 * Synchronous counterpart of the asynchronous provider: query returns the result set directly and
 * gets the invocation context of the call.
 */
package com.vmware.cis.data.legacy;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.server.InvocationContext;

/**
 * Sync provider side of the <code>com.vmware.cis.data.legacy.resource_model</code> interface.
 */
public interface ResourceModelSyncProvider extends Service, ResourceModelTypes {

    public ResultSet query(QuerySpec querySpec, InvocationContext invocationContext);
}
