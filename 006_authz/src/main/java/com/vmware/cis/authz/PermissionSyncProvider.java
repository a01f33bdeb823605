package com.vmware.cis.authz;

import com.vmware.vapi.bindings.Service;
import com.vmware.vapi.bindings.server.InvocationContext;

import java.util.List;

/**
 * Extends PermissionTypes so that CreateSpec, UpdateSpec, QuerySpec and Info can be used
 * unqualified. The server skeleton turns any RuntimeException thrown by these methods into an
 * error result. Each method also receives the caller's InvocationContext.
 */
public interface PermissionSyncProvider
    extends
        Service,
        com.vmware.cis.authz.PermissionTypes {
    /** Creates a new permission entry and returns its identifier. */
    public String create(
        CreateSpec createSpec,
        InvocationContext ctx);

    /** Retrieves permission specification using the permission identifier. */
    public Info get(
        String id,
        InvocationContext ctx);

    /** Updates the specification stored with the given permission entry. */
    public void update(
        String id,
        UpdateSpec updateSpec,
        InvocationContext ctx);

    /** Deletes a permission with the given permission identifier. */
    public void delete(
        String id,
        InvocationContext ctx);

    /** Returns a list of permissions. */
    public List<String> list(
        InvocationContext ctx);

    /** Returns a list of permissions that match the specified query. */
    public List<String> query(
        QuerySpec querySpec,
        InvocationContext ctx);

    /** Returns a list of permission descriptions. */
    public List<Info> listDetail(
        InvocationContext ctx);

    /** Returns a list of permission descriptions that match the specified query. */
    public List<Info> queryDetail(
        QuerySpec querySpec,
        InvocationContext ctx);
}
