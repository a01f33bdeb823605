/*
 * Serves the permission API by turning writes into calls on the vmomi authorization service
 * through AuthzData.change, and answering reads from AuthzData.permissions(), which rebuilds the
 * Info map from the engine's permission cache on each call. Each synchronous method except query
 * and queryDetail holds the monitor of the shared AuthzData, so a lookup and the write that
 * follows it are not interleaved with other code locking the same instance. A permission's id is
 * built from its resource id, its principal kind and its name, and create and update both end in
 * write. The asynchronous overloads run the synchronous form through AuthzData.complete, which
 * sets either the result or the error on the context.
 */
package com.vmware.cis.authz.impl;

import com.vmware.cis.authz.PermissionProvider;
import com.vmware.cis.authz.PermissionSyncProvider;
import com.vmware.cis.core.Permission;
import com.vmware.cis.core.SimplePrincipal;
import com.vmware.cis.core.exception.AuthorizationException;
import com.vmware.cis.core.util.AclConstants;
import com.vmware.cis.core.util.NormalizedPrincipalHelper;
import com.vmware.cis.core.util.TransformerHelper;
import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.std.DynamicID;
import com.vmware.vapi.std.errors.InternalServerError;
import com.vmware.vapi.std.errors.InvalidArgument;
import com.vmware.vapi.std.errors.NotFound;
import com.vmware.vim.binding.dataservice.accesscontrol.AccessControl;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.PrincipalImpl;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Default implementation of the permission service: permissions kept in {@link AuthzData}, where
 * the authorization engine reads them. A permission is set on the object whose id is the id of its
 * resource.
 */
public class PermissionImpl implements PermissionProvider, PermissionSyncProvider {
    /**
     * Shared store of the authz services, and the lock that the synchronous methods take.
     */
    private final AuthzData data;

    public PermissionImpl(AuthzData data) {
        this.data = data;
    }

    /** The entry of the principal on the resource replaces the one it has there. */
    @Override
    public String create(CreateSpec createSpec, InvocationContext ctx) {
        synchronized (data) {
            // Every role id must parse as a long and be a stored role; the first one that fails
            // raises InvalidArgument before anything is written.
            checkRoles(createSpec.getRoleId());
            // Group names are kept in the normalized form the engine gives a user's groups.
            boolean group = createSpec.getPrincipal().getGroup();
            String name = group ? NormalizedPrincipalHelper.getNormalizedPrincipal(createSpec.getPrincipal().getName())
                    : createSpec.getPrincipal().getName();
            write(createSpec.getResourceId(), name, group, createSpec.getRoleId(), createSpec.getPropagate());
            // The id is built the same way permissions() builds ids, from the name that was just
            // written, so get(id) can find the entry.
            return AuthzData.permissionId(createSpec.getResourceId().getId(), name, group);
        }
    }

    @Override
    public Info get(String id, InvocationContext ctx) {
        synchronized (data) {
            return find(id);
        }
    }

    @Override
    public void update(String id, UpdateSpec updateSpec, InvocationContext ctx) {
        synchronized (data) {
            // Throws NotFound for an unknown id. The resource and principal come from the stored
            // entry, so an update never moves a permission to another object or principal.
            Info info = find(id);
            // A null role list keeps the stored roles, so roles are checked only when the spec
            // supplies them.
            if (updateSpec.getRoleId() != null) {
                checkRoles(updateSpec.getRoleId());
            }
            // Rewrites the whole entry, falling back to stored values for null spec fields. For
            // example, stored roles ["1"] with propagate true, updated with only propagate false,
            // writes roles ["1"] with propagate false.
            write(info.getResourceId(), info.getPrincipal().getName(), info.getPrincipal().getGroup(),
                    updateSpec.getRoleId() != null ? updateSpec.getRoleId() : info.getRoleId(),
                    updateSpec.getPropagate() != null ? updateSpec.getPropagate() : info.getPropagate());
        }
    }

    @Override
    public void delete(String id, InvocationContext ctx) {
        synchronized (data) {
            Info info = find(id);
            // document() also records the resource's type, so that reads report the same type.
            URI document = data.document(info.getResourceId());
            PrincipalImpl principal = new PrincipalImpl(info.getPrincipal().getName(), info.getPrincipal().getGroup());
            // Removes the principal's access on the document; change waits for the service and
            // turns any failure into InternalServerError.
            data.<Void>change(f -> data.service().removeAccess(document, new PrincipalImpl[] { principal }, f));
        }
    }

    @Override
    public List<String> list(InvocationContext ctx) {
        synchronized (data) {
            // Ids come in the order permissions() reads them from the cache.
            return new ArrayList<String>(data.permissions().keySet());
        }
    }

    @Override
    public List<String> query(QuerySpec querySpec, InvocationContext ctx) {
        // Keeps queryDetail's order and returns only the ids.
        List<String> result = new ArrayList<String>();
        for (Info info : queryDetail(querySpec, ctx)) {
            result.add(info.getId());
        }
        return result;
    }

    @Override
    public List<Info> listDetail(InvocationContext ctx) {
        synchronized (data) {
            return new ArrayList<Info>(data.permissions().values());
        }
    }

    /**
     * @return the permissions set on the resource and, with inheritance, the propagating ones of
     *         the objects the engine finds above it and of the global permissions document, where
     *         the engine's privilege checks end
     */
    @Override
    public List<Info> queryDetail(QuerySpec querySpec, InvocationContext ctx) {
        String objectId = querySpec.getResourceId().getId();
        Set<String> objectIds;
        try {
            // The keys of the manager's map are taken as the ids of the objects whose permissions
            // reach this object.
            objectIds = new HashSet<String>(data.getManager().getPermission(objectId).keySet());
            // The global document is added so that its propagating permissions count even when it
            // is not among the keys.
            objectIds.add(AclConstants.GLOBAL_PERMISSIONS_DOC_ENCODED);
        } catch (AuthorizationException e) {
            throw new InternalServerError(AuthzData.message("com.vmware.cis.authz.permission.query",
                    "Permissions of " + objectId + " not read: " + e.getMessage(), objectId), null);
        }
        List<Info> result = new ArrayList<Info>();
        for (Info info : listDetail(ctx)) {
            String resource = info.getResourceId().getId();
            // && binds tighter than ||, so a permission set directly on the resource is always
            // kept. Any other permission needs inheritance requested, propagate true, and its
            // object among objectIds. For example, a non-propagating permission on a parent is
            // dropped even with inheritance.
            if (resource.equals(objectId)
                    || querySpec.getInheritance() && info.getPropagate() && objectIds.contains(resource)) {
                result.add(info);
            }
        }
        return result;
    }

    @Override
    public void create(CreateSpec createSpec, AsyncContext<String> ctx) {
        // Errors that the synchronous form raises, such as NotFound, InvalidArgument or
        // InternalServerError, become the context's error.
        AuthzData.complete(ctx, () -> create(createSpec, ctx.getInvocationContext()));
    }

    @Override
    public void get(String permissionId, AsyncContext<Info> ctx) {
        AuthzData.complete(ctx, () -> get(permissionId, ctx.getInvocationContext()));
    }

    @Override
    public void update(String permissionId, UpdateSpec updateSpec, AsyncContext<Void> ctx) {
        // Void operations return null so that they fit Supplier.
        AuthzData.complete(ctx, () -> {
            update(permissionId, updateSpec, ctx.getInvocationContext());
            return null;
        });
    }

    @Override
    public void delete(String permissionId, AsyncContext<Void> ctx) {
        AuthzData.complete(ctx, () -> {
            delete(permissionId, ctx.getInvocationContext());
            return null;
        });
    }

    @Override
    public void list(AsyncContext<List<String>> ctx) {
        AuthzData.complete(ctx, () -> list(ctx.getInvocationContext()));
    }

    @Override
    public void query(QuerySpec querySpec, AsyncContext<List<String>> ctx) {
        AuthzData.complete(ctx, () -> query(querySpec, ctx.getInvocationContext()));
    }

    @Override
    public void listDetail(AsyncContext<List<Info>> ctx) {
        AuthzData.complete(ctx, () -> listDetail(ctx.getInvocationContext()));
    }

    @Override
    public void queryDetail(QuerySpec querySpec, AsyncContext<List<Info>> ctx) {
        AuthzData.complete(ctx, () -> queryDetail(querySpec, ctx.getInvocationContext()));
    }

    /**
     * The set drops duplicate role ids and keeps first-seen order, so ["2","2","5"] becomes {2,
     * 5}.
     */
    private void write(DynamicID resource, String name, boolean group, List<String> roleIds, boolean propagate) {
        Set<Long> roles = new LinkedHashSet<Long>();
        for (String roleId : roleIds) {
            roles.add(Long.valueOf(roleId));
        }
        URI document = data.document(resource);
        // The engine's Permission uses the resource id as its object id, and TransformerHelper
        // turns it into the vmomi AccessControl entry.
        AccessControl entry = TransformerHelper.getAccessControl(
                new Permission(resource.getId(), new SimplePrincipal(name, group), roles, propagate, 0));
        // Adds the single entry on the document and waits for the service to finish.
        data.<Void>change(f -> data.service().addAccessControlList(document, new AccessControl[] { entry }, f));
    }

    private Info find(String id) {
        // The map is rebuilt from the cache on each lookup.
        Info info = data.permissions().get(id);
        if (info == null) {
            throw new NotFound(AuthzData.message("com.vmware.cis.authz.permission.not_found",
                    "Permission " + id + " not found", id), null);
        }
        return info;
    }

    private void checkRoles(List<String> roleIds) {
        for (String roleId : roleIds) {
            // A non-numeric id leaves id null, so "abc" and an unknown "7" both end in the same
            // InvalidArgument.
            Long id = null;
            try {
                id = Long.valueOf(roleId);
            } catch (NumberFormatException e) {
                // not an id of the role service: refused below
            }
            if (id == null || !data.roles().containsKey(id)) {
                throw new InvalidArgument(AuthzData.message("com.vmware.cis.authz.role.not_found",
                        "Role " + roleId + " not found", roleId), null);
            }
        }
    }
}
