package com.vmware.cis.authz;

/**
 * APIs related to permission assignment.
 */
public interface  PermissionProvider
    extends com.vmware.vapi.bindings.Service,
        com.vmware.cis.authz.PermissionTypes {

    /**
     * Assigns permission on a specific resource to some principal for a set
     * of roles.
     * 
     * @param createSpec specification of permission fields
     * @param ctx receives the ID of the newly created permission object.
     */
    public void create(
            com.vmware.cis.authz.PermissionTypes.CreateSpec createSpec,
            com.vmware.vapi.bindings.server.AsyncContext<String> ctx
    );

    /**
     * Returns the specified permission assignment.
     * 
     * @param permissionId Permission ID.
     * @param ctx receives detailed information about the permission object.
     */
    public void get(
            String permissionId,
            com.vmware.vapi.bindings.server.AsyncContext<com.vmware.cis.authz.PermissionTypes.Info> ctx
    );

    /**
     * Updates the set of roles and the propagation flag of this permission
     * assignment.
     * 
     * @param permissionId Permission ID.
     * @param updateSpec update specification
     */
    public void update(
            String permissionId,
            com.vmware.cis.authz.PermissionTypes.UpdateSpec updateSpec,
            com.vmware.vapi.bindings.server.AsyncContext<Void> ctx
    );

    /**
     * Delete the specified permission.
     * 
     * @param permissionId ID of the permission assignment to be deleted.
     */
    public void delete(
            String permissionId,
            com.vmware.vapi.bindings.server.AsyncContext<Void> ctx
    );

    /**
     * Returns a list of the IDs of the permission assignments.
     * 
     * @param ctx receives the list of permission assignment IDs.
     */
    public void list(
            com.vmware.vapi.bindings.server.AsyncContext<java.util.List<String>> ctx
    );

    /**
     * Returns a list of permission assignments to the given resource.
     * 
     * @param querySpec specification of the search criteria
     * @param ctx receives the IDs of the permission assignments found.
     */
    public void query(
            com.vmware.cis.authz.PermissionTypes.QuerySpec querySpec,
            com.vmware.vapi.bindings.server.AsyncContext<java.util.List<String>> ctx
    );

    /**
     * Returns detailed information about the permission assignments.
     * 
     * @param ctx receives the list of permission assignments.
     */
    public void listDetail(
            com.vmware.vapi.bindings.server.AsyncContext<java.util.List<com.vmware.cis.authz.PermissionTypes.Info>> ctx
    );

    /**
     * Returns a list of permission assignments given query filters.
     * 
     * @param querySpec specification of the search criteria
     * @param ctx receives the permission assignments found.
     */
    public void queryDetail(
            com.vmware.cis.authz.PermissionTypes.QuerySpec querySpec,
            com.vmware.vapi.bindings.server.AsyncContext<java.util.List<com.vmware.cis.authz.PermissionTypes.Info>> ctx
    );

}
