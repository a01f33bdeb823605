/*
 * Serves the role API over the engine's numeric role ids, which are exposed as decimal strings.
 * Create, update and delete validate under the shared AuthzData lock, then call the vmomi
 * authorization service through AuthzData.change; get and list read the role cache. The
 * asynchronous overloads wrap the synchronous ones through AuthzData.complete.
 */
package com.vmware.cis.authz.impl;

import com.vmware.cis.authz.RoleProvider;
import com.vmware.cis.authz.RoleSyncProvider;
import com.vmware.cis.core.RoleData;
import com.vmware.cis.core.util.AclConstants;
import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.bindings.server.InvocationContext;
import com.vmware.vapi.std.errors.AlreadyExists;
import com.vmware.vapi.std.errors.InvalidArgument;
import com.vmware.vapi.std.errors.NotFound;
import com.vmware.vim.binding.dataservice.accesscontrol.Role;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation of the role service: roles kept in {@link AuthzData}, where the
 * authorization engine reads the privileges they grant. Role ids are the engine's numeric ids.
 */
public class RoleImpl implements RoleProvider, RoleSyncProvider {
    /**
     * Shared store of the authz services, and the lock that the synchronous methods take.
     */
    private final AuthzData data;

    public RoleImpl(AuthzData data) {
        this.data = data;
    }

    @Override
    public String create(CreateSpec createSpec, InvocationContext ctx) {
        synchronized (data) {
            // With a null id, every existing role counts when checking for a name clash in the
            // same tenant.
            check(null, createSpec.getName(), createSpec.getTenant(), createSpec.getPrivilegeId());
            // The created role's numeric id becomes the returned string.
            Role role = data.change(f -> data.service().addTenantRole(createSpec.getTenant(), createSpec.getName(),
                    createSpec.getDescription(), createSpec.getPrivilegeId().toArray(new String[0]), f));
            return String.valueOf(role.getId());
        }
    }

    @Override
    public Info get(String role, InvocationContext ctx) {
        RoleData roleData;
        synchronized (data) {
            roleData = find(role);
        }
        Info info = new Info();
        // Echoes the caller's string, so get("007") finds role 7 but reports the id "007".
        info.setId(role);
        info.setName(roleData.getName());
        info.setDescription(roleData.getDesciption());
        info.setPrivilegeId(new ArrayList<String>(roleData.getPrivilegeIds()));
        info.setTenant(roleData.getTenant());
        // A role is a system role when its id is in the built-in role set.
        info.setSystem(AclConstants.BUILT_IN_ROLES_SET.contains(roleData.getId()));
        return info;
    }

    @Override
    public void update(String role, UpdateSpec updateSpec, InvocationContext ctx) {
        synchronized (data) {
            RoleData old = find(role);
            String name = updateSpec.getName() != null ? updateSpec.getName() : old.getName();
            // A null privilege list keeps a copy of the stored privileges.
            List<String> privileges = updateSpec.getPrivilegeId() != null ? updateSpec.getPrivilegeId()
                    : new ArrayList<String>(old.getPrivilegeIds());
            // Passing the role's own id lets it keep its name. The stored tenant is used because
            // the update carries no tenant.
            check(old.getId(), name, old.getTenant(), privileges);
            // Fully qualified because the vmomi role class shares this class's simple name.
            Role updated = new com.vmware.vim.binding.impl.dataservice.accesscontrol.RoleImpl();
            updated.setId(old.getId());
            updated.setName(name);
            updated.setDescription(updateSpec.getDescription() != null ? updateSpec.getDescription()
                    : old.getDesciption());
            updated.setPrivilegeId(privileges.toArray(new String[0]));
            data.<Role>change(f -> data.service().updateRole(updated, f));
        }
    }

    @Override
    public void delete(String role, InvocationContext ctx) {
        synchronized (data) {
            // Throws NotFound before anything is deleted.
            long id = find(role).getId();
            // Deletes with the force option set and waits for the service; its Boolean result is
            // not used.
            data.<Boolean>change(f -> data.service().deleteRoleWithForceOption(id, true, f));
        }
    }

    @Override
    public List<String> list(InvocationContext ctx) {
        List<String> result = new ArrayList<String>();
        synchronized (data) {
            // Cache keys are longs and are returned as decimal strings, so 12 becomes "12".
            for (Long id : data.roles().keySet()) {
                result.add(String.valueOf(id));
            }
        }
        return result;
    }

    @Override
    public void create(CreateSpec createSpec, AsyncContext<String> asyncCtx) {
        AuthzData.complete(asyncCtx, () -> create(createSpec, asyncCtx.getInvocationContext()));
    }

    @Override
    public void get(String id, AsyncContext<Info> asyncCtx) {
        AuthzData.complete(asyncCtx, () -> get(id, asyncCtx.getInvocationContext()));
    }

    @Override
    public void update(String id, UpdateSpec updateSpec, AsyncContext<Void> asyncCtx) {
        AuthzData.complete(asyncCtx, () -> {
            update(id, updateSpec, asyncCtx.getInvocationContext());
            return null;
        });
    }

    @Override
    public void delete(String id, AsyncContext<Void> asyncCtx) {
        AuthzData.complete(asyncCtx, () -> {
            delete(id, asyncCtx.getInvocationContext());
            return null;
        });
    }

    @Override
    public void list(AsyncContext<List<String>> asyncCtx) {
        AuthzData.complete(asyncCtx, () -> list(asyncCtx.getInvocationContext()));
    }

    private RoleData find(String role) {
        RoleData roleData = null;
        try {
            // "abc" raises NumberFormatException and leaves roleData null, and an unknown "12"
            // returns null; both end in NotFound.
            roleData = data.roles().get(Long.valueOf(role));
        } catch (NumberFormatException e) {
            // not an id of this service: not found
        }
        if (roleData == null) {
            throw new NotFound(AuthzData.message("com.vmware.cis.authz.role.not_found",
                    "Role " + role + " not found", role), null);
        }
        return roleData;
    }

    /**
     * Refuses a name another role of the same tenant has, and privileges that do not exist.
     */
    private void check(Long id, String name, URI tenant, List<String> privileges) {
        for (RoleData other : data.roles().values()) {
            // Tenants match when both are null or when they are equal, so the same name may exist
            // under two different tenants.
            if (!Long.valueOf(other.getId()).equals(id) && other.getName().equals(name)
                    && (tenant == null ? other.getTenant() == null : tenant.equals(other.getTenant()))) {
                throw new AlreadyExists(AuthzData.message("com.vmware.cis.authz.role.exists",
                        "Role " + name + " already exists", name), null);
            }
        }
        // Every privilege id must already be stored; the first unknown one raises InvalidArgument.
        for (String privilege : privileges) {
            if (!data.privileges().containsKey(privilege)) {
                throw new InvalidArgument(AuthzData.message("com.vmware.cis.authz.privilege.not_found",
                        "Privilege " + privilege + " not found", privilege), null);
            }
        }
    }
}
