package com.vmware.cis.authz.impl;

import com.vmware.cis.authorization.impl.AclPrivilegeValidator;
import com.vmware.cis.authorization.impl.AuthorizationManagerImpl;
import com.vmware.cis.authorization.impl.DataProvider;
import com.vmware.cis.authorization.impl.InvalidationCallback;
import com.vmware.cis.authorization.impl.ParentChainMap;
import com.vmware.cis.authz.PermissionTypes;
import com.vmware.cis.core.Permission;
import com.vmware.cis.core.Principal;
import com.vmware.cis.core.PrivilegeData;
import com.vmware.cis.core.RoleData;
import com.vmware.cis.core.SimplePrincipal;
import com.vmware.cis.core.exception.AuthorizationException;
import com.vmware.cis.core.util.AclConstants;
import com.vmware.cis.core.util.NormalizedPrincipalHelper;
import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.std.LocalizableMessage;
import com.vmware.vim.query.core.AuthFilterInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * The privileges, roles and permissions the authz services keep, in memory, and the
 * authorization engine that answers privilege checks over them: this store is the DataProvider of
 * an AuthorizationManagerImpl, asked through an AclPrivilegeValidator. The vAPI runtime creates
 * each service implementation on its own, so they share the one instance {@link #get()}.
 * Resources keep no hierarchy here: a permission reaches an object directly or through the
 * global permissions document.
 */
public final class AuthzData implements DataProvider {
    private static final AuthzData INSTANCE = new AuthzData();

    private final Map<String, PrivilegeData> privileges = new LinkedHashMap<String, PrivilegeData>();
    private final Map<Long, RoleData> roles = new LinkedHashMap<Long, RoleData>();
    private final Map<String, PermissionTypes.Info> permissions = new LinkedHashMap<String, PermissionTypes.Info>();
    private final AuthorizationManagerImpl manager;
    private final AclPrivilegeValidator validator;
    private InvalidationCallback callback;
    private long version;

    private AuthzData() {
        try {
            manager = new AuthorizationManagerImpl();
        } catch (AuthorizationException e) {
            throw new IllegalStateException(e);
        }
        manager.setDataProvider(this);
        // Only the privilege checks are asked of the validator; they need neither the caches nor
        // the auth info of the query service.
        validator = new AclPrivilegeValidator(manager, null, null);
    }

    public static AuthzData get() {
        return INSTANCE;
    }

    public AuthorizationManagerImpl getManager() {
        return manager;
    }

    AclPrivilegeValidator getValidator() {
        return validator;
    }

    /** @return the next version, which also serves as the id of a new role or permission */
    synchronized long changed() {
        if (callback != null) {
            callback.invalidateAll();
        }
        return ++version;
    }

    /** The stored privileges by id; callers hold the lock of this store. */
    Map<String, PrivilegeData> privileges() {
        return privileges;
    }

    /** The stored roles by id; callers hold the lock of this store. */
    Map<Long, RoleData> roles() {
        return roles;
    }

    /** The stored permissions by id; callers hold the lock of this store. */
    Map<String, PermissionTypes.Info> permissions() {
        return permissions;
    }

    @Override
    public synchronized Map<String, Collection<Permission>> getPermissions() {
        Map<String, Collection<Permission>> result = new HashMap<String, Collection<Permission>>();
        for (PermissionTypes.Info info : permissions.values()) {
            String objectId = info.getResourceId().getId();
            if (!result.containsKey(objectId)) {
                result.put(objectId, new ArrayList<Permission>());
            }
            result.get(objectId).add(toPermission(info));
        }
        return result;
    }

    @Override
    public synchronized Collection<Permission> getPermissions(String objectId) {
        List<Permission> result = new ArrayList<Permission>();
        for (PermissionTypes.Info info : permissions.values()) {
            if (info.getResourceId().getId().equals(objectId)) {
                result.add(toPermission(info));
            }
        }
        return result.isEmpty() ? Collections.<Permission>emptyList() : result;
    }

    private Permission toPermission(PermissionTypes.Info info) {
        Set<Long> roleIds = new LinkedHashSet<Long>();
        for (String roleId : info.getRoleId()) {
            roleIds.add(Long.valueOf(roleId));
        }
        // Group names are compared in the normalized form the engine gives a user's groups.
        String name = info.getPrincipal().getGroup()
                ? NormalizedPrincipalHelper.getNormalizedPrincipal(info.getPrincipal().getName())
                : info.getPrincipal().getName();
        return new Permission(info.getResourceId().getId(), new SimplePrincipal(name, info.getPrincipal().getGroup()),
                roleIds, info.getPropagate(), version);
    }

    @Override
    public String getAuthObject(String objectId) {
        return null;
    }

    @Override
    public ParentChainMap getParentChains(Collection<String> entities, boolean includeAlternates) {
        ParentChainMap map = new ParentChainMap();
        // As in the engine's walk, the global permissions document is the parent of every object.
        for (String entity : entities) {
            map.setParentList(entity, AclConstants.GLOBAL_PERMISSIONS_DOC_ENCODED.equals(entity)
                    ? Collections.<String>emptyList()
                    : Collections.singletonList(AclConstants.GLOBAL_PERMISSIONS_DOC_ENCODED), true);
        }
        return map;
    }

    @Override
    public ParentChainMap getParentChains(String entity, boolean includeAlternates) {
        return getParentChains(Collections.singletonList(entity), includeAlternates);
    }

    @Override
    public Collection<String> getAllRootObjectIds() {
        return Collections.emptyList();
    }

    @Override
    public String getVcRootObjectId() {
        return null;
    }

    @Override
    public String getProviderRootObjectId(String providerUuid) {
        return null;
    }

    @Override
    public synchronized void setInvalidationCallback(InvalidationCallback cb) {
        callback = cb;
    }

    @Override
    public boolean isDescendantOf(String objectId, Set<String> ancestorObjectIds) {
        return false;
    }

    @Override
    public AuthFilterInfo getAuthInfo(String objectId) {
        return null;
    }

    @Override
    public synchronized Map<Long, RoleData> getRoles() {
        return new HashMap<Long, RoleData>(roles);
    }

    @Override
    public synchronized Map<String, PrivilegeData> getPrivileges() {
        return new HashMap<String, PrivilegeData>(privileges);
    }

    @Override
    public boolean hasImpliedSysViewPrivilege(String objectId, Principal user) {
        return false;
    }

    /**
     * Completes an asynchronous call with the result of its synchronous form, or with the error
     * that throws.
     */
    public static <T> void complete(AsyncContext<T> ctx, Supplier<T> call) {
        T result;
        try {
            result = call.get();
        } catch (RuntimeException e) {
            ctx.setError(e);
            return;
        }
        ctx.setResult(result);
    }

    /** @return the message of an error the services report */
    static List<LocalizableMessage> message(String id, String text, String arg) {
        return Collections.singletonList(new LocalizableMessage(id, text, Collections.singletonList(arg)));
    }
}
