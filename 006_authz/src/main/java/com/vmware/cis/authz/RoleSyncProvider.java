package com.vmware.cis.authz;

/**
 * Server-side provider of the role operations.
 */
public interface RoleSyncProvider extends com.vmware.vapi.bindings.Service, com.vmware.cis.authz.RoleTypes {

    /**
     * Create a new role.
     *
     * @param createSpec Specification of the role that will be created.
     * @return Identifier of the new role.
     * @throws AlreadyExists
     * @throws InvalidArgument
     * @throws Unauthorized
     */
    public String create(
            CreateSpec createSpec,
            com.vmware.vapi.bindings.server.InvocationContext ctx);

    /**
     * Read the properties of a role.
     *
     * @param role Identifier for a role.
     * @return Properties of the specified role.
     * @throws NotFound
     * @throws Unauthorized
     */
    public Info get(
            String role,
            com.vmware.vapi.bindings.server.InvocationContext ctx);

    /**
     * Update the properties of a role.
     *
     * @param role       Identifier of the role that will be updated.
     * @param updateSpec Specification of properties of the role that will be
     *                   modified.
     * @throws NotFound
     * @throws InvalidArgument
     * @throws Unsupported
     * @throws AlreadyExists
     * @throws Unauthorized
     */
    public void update(
            String role,
            UpdateSpec updateSpec,
            com.vmware.vapi.bindings.server.InvocationContext ctx);

    /**
     * Delete a role.
     *
     * @param role Identifier of the role that will be deleted.
     * @throws NotFound
     * @throws Unsupported
     * @throws Unauthorized
     */
    public void delete(
            String role,
            com.vmware.vapi.bindings.server.InvocationContext ctx);

    /**
     * List the roles.
     *
     * @return Identifiers of the roles.
     * @throws Unauthorized
     */
    public java.util.List<String> list(
            com.vmware.vapi.bindings.server.InvocationContext ctx);
}
