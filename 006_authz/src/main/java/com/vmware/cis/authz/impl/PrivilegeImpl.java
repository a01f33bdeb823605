/*
 * Serves the privilege API. Create, update and delete run under the shared AuthzData lock and go
 * to the vmomi authorization service through AuthzData.change; get and list read the privilege
 * cache. query, batchQuery, hasPrivileges and batchHasPrivileges take no lock: they pass the
 * resource id, the user name and the group set to the engine's validator. The asynchronous
 * overloads wrap the synchronous ones through AuthzData.complete.
 */
package com.vmware.cis.authz.impl;

import com.vmware.cis.authz.PrivilegeProvider;
import com.vmware.cis.authz.PrivilegeSyncProvider;
import com.vmware.cis.core.PrivilegeData;
import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.std.DynamicID;
import com.vmware.vapi.std.errors.AlreadyExists;
import com.vmware.vapi.std.errors.NotFound;
import com.vmware.vim.binding.dataservice.accesscontrol.Privilege;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Default implementation of the privilege service: privileges kept in {@link AuthzData}, and the
 * privilege checks of a user and its groups on a resource answered by the authorization engine.
 */
public class PrivilegeImpl implements PrivilegeProvider, PrivilegeSyncProvider {
    /**
     * Shared store of the authz services, and the lock that the synchronous writes take.
     */
    private final AuthzData data;

    public PrivilegeImpl(AuthzData data) {
        this.data = data;
    }

    @Override
    public void create(String id, CreateSpec createSpec, InvocationContext ctx) {
        synchronized (data) {
            // A duplicate id raises AlreadyExists before any call to the service.
            if (data.privileges().containsKey(id)) {
                throw new AlreadyExists(AuthzData.message("com.vmware.cis.authz.privilege.exists",
                        "Privilege " + id + " already exists", id), null);
            }
            // A null isOnParent counts as false.
            put(id, createSpec.getDescription(), Boolean.TRUE.equals(createSpec.getIsOnParent()));
        }
    }

    @Override
    public Info get(String id, InvocationContext ctx) {
        PrivilegeData privilege;
        // Only the lookup is locked; the Info is built afterwards from the PrivilegeData already
        // read.
        synchronized (data) {
            privilege = find(id);
        }
        Info info = new Info();
        info.setId(privilege.getName());
        info.setDescription(privilege.getDesciption());
        info.setIsOnParent(privilege.isOnParent());
        return info;
    }

    @Override
    public void update(String id, UpdateSpec updateSpec, InvocationContext ctx) {
        synchronized (data) {
            // Throws NotFound for an unknown id. Null spec fields keep the stored values: a spec
            // with only isOnParent true keeps the old description.
            PrivilegeData old = find(id);
            put(id, updateSpec.getDescription() != null ? updateSpec.getDescription() : old.getDesciption(),
                    updateSpec.getIsOnParent() != null ? updateSpec.getIsOnParent() : old.isOnParent());
        }
    }

    @Override
    public void delete(String id, InvocationContext ctx) {
        synchronized (data) {
            // Called only so that an unknown id raises NotFound before the delete.
            find(id);
            data.<Boolean>change(f -> data.service().deletePrivilege(id, f));
        }
    }

    @Override
    public List<String> list(InvocationContext ctx) {
        synchronized (data) {
            return new ArrayList<String>(data.privileges().keySet());
        }
    }

    /**
     * @return the privileges the user, with its groups, holds on the resource
     */
    @Override
    public List<String> query(QuerySpec querySpec, InvocationContext ctx) {
        // The TreeSet sorts the validator's privileges and drops duplicates, so
        // ["Sys.View","A.B","Sys.View"] becomes ["A.B","Sys.View"].
        return new ArrayList<String>(new TreeSet<String>(data.getValidator().getUserPrivileges(
                querySpec.getResourceId().getId(), querySpec.getUserName(), groups(querySpec.getGroupName()))));
    }

    @Override
    public List<List<String>> batchQuery(BatchQuerySpec querySpecs, InvocationContext ctx) {
        List<List<String>> result = new ArrayList<List<String>>();
        // Runs one query per resource with the same user and groups; the i-th list belongs to the
        // i-th resource.
        for (DynamicID resource : querySpecs.getResourceId()) {
            QuerySpec querySpec = new QuerySpec();
            querySpec.setResourceId(resource);
            querySpec.setUserName(querySpecs.getUserName());
            querySpec.setGroupName(querySpecs.getGroupName());
            result.add(query(querySpec, ctx));
        }
        return result;
    }

    @Override
    public boolean hasPrivileges(QuerySpec querySpec, List<String> privilegeIds, InvocationContext ctx) {
        // The validator decides on the given privilege ids for the user and its groups on this
        // resource.
        return data.getValidator().isAllowed(querySpec.getResourceId().getId(), querySpec.getUserName(),
                groups(querySpec.getGroupName()), privilegeIds);
    }

    @Override
    public List<Boolean> batchHasPrivileges(BatchQuerySpec batchQuerySpec, List<String> privilegeIds,
            InvocationContext ctx) {
        List<Boolean> result = new ArrayList<Boolean>();
        for (DynamicID resource : batchQuerySpec.getResourceId()) {
            // The i-th answer belongs to the i-th resource.
            result.add(data.getValidator().isAllowed(resource.getId(), batchQuerySpec.getUserName(),
                    groups(batchQuerySpec.getGroupName()), privilegeIds));
        }
        return result;
    }

    @Override
    public void create(String id, CreateSpec createSpec, AsyncContext<Void> ctx) {
        // Void operations return null so that they fit Supplier.
        AuthzData.complete(ctx, () -> {
            create(id, createSpec, ctx.getInvocationContext());
            return null;
        });
    }

    @Override
    public void get(String id, AsyncContext<Info> ctx) {
        AuthzData.complete(ctx, () -> get(id, ctx.getInvocationContext()));
    }

    @Override
    public void update(String id, UpdateSpec updateSpec, AsyncContext<Void> ctx) {
        AuthzData.complete(ctx, () -> {
            update(id, updateSpec, ctx.getInvocationContext());
            return null;
        });
    }

    @Override
    public void delete(String id, AsyncContext<Void> ctx) {
        AuthzData.complete(ctx, () -> {
            delete(id, ctx.getInvocationContext());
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
    public void batchQuery(BatchQuerySpec querySpecs, AsyncContext<List<List<String>>> ctx) {
        AuthzData.complete(ctx, () -> batchQuery(querySpecs, ctx.getInvocationContext()));
    }

    @Override
    public void hasPrivileges(QuerySpec querySpec, List<String> privilegeIds, AsyncContext<Boolean> ctx) {
        AuthzData.complete(ctx, () -> hasPrivileges(querySpec, privilegeIds, ctx.getInvocationContext()));
    }

    @Override
    public void batchHasPrivileges(BatchQuerySpec batchQuerySpec, List<String> privilegeIds,
            AsyncContext<List<Boolean>> ctx) {
        AuthzData.complete(ctx, () -> batchHasPrivileges(batchQuerySpec, privilegeIds, ctx.getInvocationContext()));
    }

    private PrivilegeData find(String id) {
        PrivilegeData privilege = data.privileges().get(id);
        if (privilege == null) {
            throw new NotFound(AuthzData.message("com.vmware.cis.authz.privilege.not_found",
                    "Privilege " + id + " not found", id), null);
        }
        return privilege;
    }

    /** The privilege's group is the part of its id before the last dot, e.g. System of System.View. */
    private void put(String id, String description, boolean onParent) {
        // More cases of the group: "Datastore.Config.Edit" gives "Datastore.Config". With no dot
        // (-1), as in "Admin", or a dot only at index 0, as in ".Hidden", the whole id is the
        // group.
        int dot = id.lastIndexOf('.');
        String group = dot > 0 ? id.substring(0, dot) : id;
        // Adds or rewrites the privilege and waits for the service; the returned Privilege is not
        // used.
        data.<Privilege>change(
                f -> data.service().addOrUpdatePrivilege(id, description, group, onParent, f));
    }

    private static Set<String> groups(List<String> groupNames) {
        // A null group list gives an empty set, and duplicate names collapse.
        return groupNames != null ? new HashSet<String>(groupNames) : new HashSet<String>();
    }
}
