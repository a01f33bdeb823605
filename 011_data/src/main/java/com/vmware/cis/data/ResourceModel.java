package com.vmware.cis.data;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.client.AsyncCallback;
import com.vmware.vapi.bindings.client.InvocationConfig;

/**
 * An API for querying resources.
 */
public interface ResourceModel extends Service, ResourceModelTypes {

    /**
     * Retrieves the result set for the given query.
     */
    public com.vmware.cis.data.ResultSet retrieve(
            Query query
            );

    /**
     * Retrieves the result set for the given query.
     */
    public com.vmware.cis.data.ResultSet retrieve(
            Query query,
            InvocationConfig config
            );
    /**
     * Asynchronous form that returns at once; the result is handed to the callback.
     */
    public void retrieve(
            Query query,
            AsyncCallback<com.vmware.cis.data.ResultSet> callback
            );
    /**
     * Same as the form above, with per-call invocation settings.
     */
    public void retrieve(
            Query query,
            AsyncCallback<com.vmware.cis.data.ResultSet> callback,
            InvocationConfig config
            );

    /**
     * Queries the resources matching the given specification.
     * 
     * @param querySpec Specification of the resources to be returned and their order in the result list.
     */
    public ResultSet query(
            QuerySpec querySpec
            );

    /**
     * Queries the resources matching the given specification.
     * 
     * @param querySpec Specification of the resources to be returned and their order in the result list.
     */
    public ResultSet query(
            QuerySpec querySpec,
            InvocationConfig config
            );
    /**
     * Here ResultSet means the member type inherited from ResourceModelTypes, not the top-level
     * com.vmware.cis.data.ResultSet that retrieve returns.
     */
    public void query(
            QuerySpec querySpec,
            AsyncCallback<ResultSet> callback
            );
    public void query(
            QuerySpec querySpec,
            AsyncCallback<ResultSet> callback,
            InvocationConfig config
            );
}
