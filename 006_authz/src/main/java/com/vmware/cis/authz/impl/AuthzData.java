package com.vmware.cis.authz.impl;

import com.vmware.cis.authorization.impl.AclPrivilegeValidator;
import com.vmware.cis.authorization.impl.AuthorizationManagerImpl;
import com.vmware.cis.authorization.impl.Caches;
import com.vmware.cis.authz.PermissionTypes;
import com.vmware.cis.authz.Principal;
import com.vmware.cis.core.Permission;
import com.vmware.cis.core.PrivilegeData;
import com.vmware.cis.core.RoleData;
import com.vmware.cis.core.util.AclConstants;
import com.vmware.cis.core.util.Helper;
import com.vmware.vapi.bindings.server.AsyncContext;
import com.vmware.vapi.std.DynamicID;
import com.vmware.vapi.std.LocalizableMessage;
import com.vmware.vapi.std.errors.InternalServerError;
import com.vmware.vim.binding.dataservice.accesscontrol.AuthorizationService;
import com.vmware.vim.vmomi.core.Future;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * The privileges, roles and permissions of the authz services: those of the vmomi authorization
 * service. Changes go through that service, reads come from the stores it writes (the engine's
 * caches), and privilege checks go to the engine's validator. A permission is the entry of one
 * principal on an object: the object id is the id of its resource (for a vmomi document, the
 * encoded document URI), and its id names object and principal.
 */
public final class AuthzData {
    private static final String DOCUMENT_TYPE = "Document";

    private final Caches caches;
    private final AuthorizationService service;
    private final AuthorizationManagerImpl manager;
    private final AclPrivilegeValidator validator;
    private final Map<String, String> resourceTypes = new ConcurrentHashMap<String, String>();

    public AuthzData(Caches caches, AuthorizationService service, AuthorizationManagerImpl manager,
            AclPrivilegeValidator validator) {
        this.caches = caches;
        this.service = service;
        this.manager = manager;
        this.validator = validator;
        resourceTypes.put(AclConstants.GLOBAL_PERMISSIONS_DOC_ENCODED, "Permissions");
    }

    public AuthorizationManagerImpl getManager() {
        return manager;
    }

    AclPrivilegeValidator getValidator() {
        return validator;
    }

    /** The stored privileges by id. */
    Map<String, PrivilegeData> privileges() {
        return caches.getPrivilegesCache().get();
    }

    /** The stored roles by id. */
    Map<Long, RoleData> roles() {
        return caches.getRolesCache().get();
    }

    /** The stored permissions by id. */
    Map<String, PermissionTypes.Info> permissions() {
        Map<String, PermissionTypes.Info> result = new LinkedHashMap<String, PermissionTypes.Info>();
        for (Collection<Permission> onObject : caches.getPermissionsCache().get().values()) {
            for (Permission p : onObject) {
                PermissionTypes.Info info = new PermissionTypes.Info();
                info.setId(permissionId(p.getObjectId(), p.getPrincipal().getName(), p.getPrincipal().isGroup()));
                String type = resourceTypes.get(p.getObjectId());
                info.setResourceId(new DynamicID(type != null ? type : DOCUMENT_TYPE, p.getObjectId()));
                Principal principal = new Principal();
                principal.setName(p.getPrincipal().getName());
                principal.setGroup(p.getPrincipal().isGroup());
                info.setPrincipal(principal);
                List<String> roleIds = new ArrayList<String>();
                for (Long roleId : p.getRoleIds()) {
                    roleIds.add(String.valueOf(roleId));
                }
                info.setRoleId(roleIds);
                info.setPropagate(p.getPropagate());
                result.put(info.getId(), info);
            }
        }
        return result;
    }

    /** The id of the permission of the principal on the object (parts encoded, joined by ':'). */
    static String permissionId(String objectId, String principal, boolean group) {
        return Helper.encode(objectId) + ":" + (group ? "group" : "user") + ":" + Helper.encode(principal);
    }

    /** The vmomi document of a resource; its type is kept for the permissions read back. */
    URI document(DynamicID resource) {
        resourceTypes.put(resource.getId(), resource.getType());
        return URI.create(Helper.decode(resource.getId()));
    }

    /** Makes a change through the vmomi authorization service: the result it gives. */
    <T> T change(Consumer<Future<T>> call) {
        BlockingFuture<T> result = new BlockingFuture<T>();
        try {
            call.accept(result);
            return result.get();
        } catch (InterruptedException | ExecutionException | RuntimeException e) {
            throw new InternalServerError(message("com.vmware.cis.authz.change",
                    "The authorization data were not changed: " + e, String.valueOf(e)), null);
        }
    }

    AuthorizationService service() {
        return service;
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
