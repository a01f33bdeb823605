package com.vmware.cis.data;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.server.InvocationContext;

/**
 * The sync service declaration for the
 * <code>com.vmware.cis.data.resource_model</code>
 * interface.
 */
public interface ResourceModelSyncProvider extends Service, ResourceModelTypes  {

    /**
     * Executes the specified query.
     *
     * @param querySpec Query specification.
     * @param invocationContext the invocation context
     * @return The results of query execution.
     * @throws com.vmware.vapi.std.errors.InvalidArgument if the specified query is not valid.
     */
    ResultSet query(
            QuerySpec querySpec, InvocationContext invocationContext);

    /**
     * Retrieves the resources matching the specified query.
     *
     * @param query the query to execute
     * @param invocationContext the invocation context
     * @return the matching resources.
     * @throws com.vmware.vapi.std.errors.InvalidArgument if the specified query is not valid.
     */
    com.vmware.cis.data.ResultSet retrieve(
            Query query, InvocationContext invocationContext);
}
