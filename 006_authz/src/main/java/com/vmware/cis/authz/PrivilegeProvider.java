package com.vmware.cis.authz;

/**
 * APIs for managing privileges, answered through an async context.
 */
public interface PrivilegeProvider
    extends com.vmware.vapi.bindings.Service,
        com.vmware.cis.authz.PrivilegeTypes {

    /**
     * Creates a privilege.
     *
     * @param id id of the privilege
     * @param createSpec the create spec
     */
    public void create(
            String id,
            com.vmware.cis.authz.PrivilegeTypes.CreateSpec createSpec,
            com.vmware.vapi.bindings.server.AsyncContext<Void> ctx
    );

    /**
     * Returns the details of the specified privilege.
     *
     * @param id the privilege id
     */
    public void get(
            String id,
            com.vmware.vapi.bindings.server.AsyncContext<com.vmware.cis.authz.PrivilegeTypes.Info> ctx
    );

    /**
     * Updates a privilege.
     *
     * @param id the privilege id
     * @param updateSpec the spec to update privilege with
     */
    public void update(
            String id,
            com.vmware.cis.authz.PrivilegeTypes.UpdateSpec updateSpec,
            com.vmware.vapi.bindings.server.AsyncContext<Void> ctx
    );

    /**
     * Deletes the privilege.
     *
     * @param id the privilege id
     */
    public void delete(
            String id,
            com.vmware.vapi.bindings.server.AsyncContext<Void> ctx
    );

    /**
     * Lists all the privilege IDs.
     */
    public void list(
            com.vmware.vapi.bindings.server.AsyncContext<java.util.List<String>> ctx
    );

    /**
     * Queries for the privileges the user of the query spec holds on its resource.
     *
     * @param querySpec the query spec
     */
    public void query(
            com.vmware.cis.authz.PrivilegeTypes.QuerySpec querySpec,
            com.vmware.vapi.bindings.server.AsyncContext<java.util.List<String>> ctx
    );

    /**
     * Executes a number of queries in a batch request, one per resource.
     *
     * @param querySpecs the queries to execute
     */
    public void batchQuery(
            com.vmware.cis.authz.PrivilegeTypes.BatchQuerySpec querySpecs,
            com.vmware.vapi.bindings.server.AsyncContext<java.util.List<java.util.List<String>>> ctx
    );

    /**
     * Returns whether the specified privileges are present for the given query spec.
     *
     * @param querySpec the query spec
     * @param privilegeIds ids of the privileges
     */
    public void hasPrivileges(
            com.vmware.cis.authz.PrivilegeTypes.QuerySpec querySpec,
            java.util.List<String> privilegeIds,
            com.vmware.vapi.bindings.server.AsyncContext<Boolean> ctx
    );

    /**
     * Executes a number of hasPrivileges checks in a batch request, one per resource.
     *
     * @param batchQuerySpec the batch query spec
     * @param privilegeIds ids of the privileges
     */
    public void batchHasPrivileges(
            com.vmware.cis.authz.PrivilegeTypes.BatchQuerySpec batchQuerySpec,
            java.util.List<String> privilegeIds,
            com.vmware.vapi.bindings.server.AsyncContext<java.util.List<Boolean>> ctx
    );

}
