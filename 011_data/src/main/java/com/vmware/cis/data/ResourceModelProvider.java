package com.vmware.cis.data;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.server.AsyncContext;

/**
 * Provider side of the resource querying API.
 */
public interface ResourceModelProvider extends Service, ResourceModelTypes {

    /**
     * Retrieves the result set for the given query.
     */
    public void retrieve(
            Query query,
            AsyncContext<com.vmware.cis.data.ResultSet> ctx);

    /**
     * Queries the resources matching the given specification.
     * 
     * @param querySpec Specification of the resources to be returned and their order in the result list.
     */
    public void query(
            QuerySpec querySpec,
            AsyncContext<ResultSet> ctx);

}
