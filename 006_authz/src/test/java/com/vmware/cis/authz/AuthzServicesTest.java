package com.vmware.cis.authz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.authz.sessions.SessionManager;
import com.vmware.cis.authz.sessions.SessionManagerSyncApiInterface;
import com.vmware.cis.authz.sessions.impl.SessionManagerImpl;
import com.vmware.cis.core.util.AclConstants;
import com.vmware.vapi.bindings.StubConfiguration;
import com.vmware.vapi.bindings.StubFactory;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.AsyncHandle;
import com.vmware.vapi.core.ExecutionContext;
import com.vmware.vapi.core.InterfaceIdentifier;
import com.vmware.vapi.core.MethodIdentifier;
import com.vmware.vapi.internal.bindings.StructValueBuilder;
import com.vmware.vapi.internal.bindings.Stub;
import com.vmware.vapi.security.AuthenticationHandler;
import com.vmware.vapi.security.PrincipalId;
import com.vmware.vapi.security.SessionSecurityContext;
import com.vmware.vapi.standin.VapiHttpClient;
import com.vmware.vapi.standin.VapiHttpServer;
import com.vmware.vapi.std.DynamicID;
import com.vmware.vapi.std.errors.AlreadyExists;
import com.vmware.vapi.std.errors.NotFound;
import com.vmware.vapi.std.errors.Unauthenticated;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The authz services as the runtime serves them: the skeletons built with their default
 * implementations on the vAPI endpoint, called through client stubs.
 */
class AuthzServicesTest {
    private static final String USER_SCHEME = "test.user";

    private static VapiHttpServer server;
    private static ApiProvider client;
    private static Caller privileges;
    private static Caller permissions;
    private static Role roles;

    /** Takes the caller's word for its user name (property "user", name@domain). */
    static class UserHandler implements AuthenticationHandler {
        public void authenticate(ExecutionContext.SecurityContext ctx, AsyncHandle<AuthenticationResult> handle) {
            String[] user = ctx.getProperty("user").toString().split("@");
            handle.setResult(new AuthenticationResult() {
                public PrincipalId getUser() {
                    return principalId(user[0], user[1]);
                }

                public List<PrincipalId> getGroups() {
                    return Collections.emptyList();
                }
            });
        }

        public List<String> supportedAuthenticationSchemes() {
            return Collections.singletonList(USER_SCHEME);
        }
    }

    /** Calls the operations of a service that has no generated stub. */
    static class Caller extends Stub {
        Caller(String iface) {
            super(client, new InterfaceIdentifier(iface), new StubConfiguration());
        }

        <T> T call(String operation, StructType input, Type output, Object... fields) {
            StructValueBuilder builder = new StructValueBuilder(input, converter);
            for (int i = 0; i < fields.length; i += 2) {
                builder.addStructField((String) fields[i], fields[i + 1]);
            }
            return invokeMethod(new MethodIdentifier(ifaceId, operation), builder, input, output, null, null);
        }
    }

    @BeforeAll
    static void start() throws Exception {
        server = new VapiHttpServer(0).register(new PrivilegeSyncApiInterface()).register(new RoleSyncApiInterface())
                .register(new PermissionSyncApiInterface()).register(new SessionManagerSyncApiInterface())
                .addAuthenticationHandler(new UserHandler()).addAuthenticationHandler(new SessionManagerImpl()).start();
        client = new VapiHttpClient(server.getUri());
        privileges = new Caller("com.vmware.cis.authz.privilege");
        permissions = new Caller("com.vmware.cis.authz.permission");
        roles = new StubFactory(client).createStub(Role.class);
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    @Test
    void privilegeIsCreatedReadAndHeldThroughARolePermission() {
        PrivilegeTypes.CreateSpec spec = new PrivilegeTypes.CreateSpec.Builder("Edit test objects").setIsOnParent(true).build();
        privileges.call("create", PrivilegeDefinitions.__createInput, PrivilegeDefinitions.__createOutput,
                "id", "Test.Edit", "create_spec", spec);
        PrivilegeTypes.Info info = privileges.call("get", PrivilegeDefinitions.__getInput, PrivilegeDefinitions.__getOutput,
                "id", "Test.Edit");
        assertEquals("Edit test objects", info.getDescription());
        assertTrue(info.getIsOnParent());

        permit("alice@test.local", false, vm("vm-1"), role("editor", "Test.Edit"), false);
        assertTrue(hasPrivileges(vm("vm-1"), "alice@test.local", Collections.<String>emptyList(), "Test.Edit"));
        assertFalse(hasPrivileges(vm("vm-2"), "alice@test.local", Collections.<String>emptyList(), "Test.Edit"));
        assertFalse(hasPrivileges(vm("vm-1"), "bob@test.local", Collections.<String>emptyList(), "Test.Edit"));
    }

    @Test
    void groupPermissionIsHeldByTheGroupsMembers() {
        createPrivilege("Test.Power");
        permit("Ops@test.local", true, vm("vm-5"), role("operator", "Test.Power"), false);
        assertTrue(hasPrivileges(vm("vm-5"), "carol@test.local", Arrays.asList("Ops@test.local"), "Test.Power"));
        assertFalse(hasPrivileges(vm("vm-5"), "carol@test.local", Arrays.asList("Dev@test.local"), "Test.Power"));
    }

    @Test
    void roleIsCreatedListedAndUnknownRoleIsNotFound() {
        createPrivilege("Test.Read");
        String id = role("reader", "Test.Read");
        assertTrue(roles.list().contains(id));
        RoleTypes.Info info = roles.get(id);
        assertEquals("reader", info.getName());
        assertEquals(Arrays.asList("Test.Read"), info.getPrivilegeId());

        RoleTypes.CreateSpec again = new RoleTypes.CreateSpec();
        again.setName("reader");
        again.setDescription("again");
        again.setPrivilegeId(Collections.<String>emptyList());
        assertThrows(AlreadyExists.class, () -> roles.create(again));
        assertThrows(NotFound.class, () -> roles.get("999999"));
    }

    @Test
    void permissionQueryAddsInheritedGlobalPermissionsOnlyWhenAsked() {
        createPrivilege("Test.Audit");
        String role = role("auditor", "Test.Audit");
        String own = permit("dave@test.local", false, vm("vm-3"), role, false);
        String global = permit("dave@test.local", false,
                new DynamicID("Permissions", AclConstants.GLOBAL_PERMISSIONS_DOC_ENCODED), role, true);

        assertEquals(Arrays.asList(own), query(vm("vm-3"), false));
        List<String> inherited = query(vm("vm-3"), true);
        assertTrue(inherited.contains(own) && inherited.contains(global));
        assertTrue(hasPrivileges(vm("vm-4"), "dave@test.local", Collections.<String>emptyList(), "Test.Audit"));
    }

    @Test
    void sessionIsKeptAliveUntilDeleted() {
        StubFactory factory = new StubFactory(client);
        assertThrows(Unauthenticated.class, () -> factory.createStub(SessionManager.class).create());
        char[] secret = factory.createStub(SessionManager.class, new StubConfiguration(userContext("erin@test.local")))
                .create();

        SessionManager session = factory.createStub(SessionManager.class,
                new StubConfiguration(new SessionSecurityContext(secret)));
        session.keepAlive();
        session.delete();
        assertThrows(Unauthenticated.class, session::keepAlive);
    }

    private static void createPrivilege(String id) {
        privileges.call("create", PrivilegeDefinitions.__createInput, PrivilegeDefinitions.__createOutput,
                "id", id, "create_spec", new PrivilegeTypes.CreateSpec.Builder(id).build());
    }

    private static String role(String name, String privilege) {
        RoleTypes.CreateSpec spec = new RoleTypes.CreateSpec();
        spec.setName(name);
        spec.setDescription(name);
        spec.setPrivilegeId(Arrays.asList(privilege));
        return roles.create(spec);
    }

    private static String permit(String name, boolean group, DynamicID resource, String role, boolean propagate) {
        Principal principal = new Principal();
        principal.setName(name);
        principal.setGroup(group);
        PermissionTypes.CreateSpec spec = new PermissionTypes.CreateSpec();
        spec.setResourceId(resource);
        spec.setPrincipal(principal);
        spec.setRoleId(Arrays.asList(role));
        spec.setPropagate(propagate);
        return permissions.call("create", PermissionDefinitions.__createInput, PermissionDefinitions.__createOutput,
                "create_spec", spec);
    }

    private static List<String> query(DynamicID resource, boolean inheritance) {
        PermissionTypes.QuerySpec spec = new PermissionTypes.QuerySpec();
        spec.setResourceId(resource);
        spec.setInheritance(inheritance);
        return permissions.call("query", PermissionDefinitions.__queryInput, PermissionDefinitions.__queryOutput,
                "query_spec", spec);
    }

    private static boolean hasPrivileges(DynamicID resource, String user, List<String> groups, String privilege) {
        PrivilegeTypes.QuerySpec spec = new PrivilegeTypes.QuerySpec.Builder(resource, user, groups).build();
        return privileges.<Boolean>call("has_privileges", PrivilegeDefinitions.__hasPrivilegesInput,
                PrivilegeDefinitions.__hasPrivilegesOutput, "query_spec", spec, "privilege_ids", Arrays.asList(privilege));
    }

    private static DynamicID vm(String id) {
        return new DynamicID("VirtualMachine", id);
    }

    private static ExecutionContext.SecurityContext userContext(String user) {
        return new ExecutionContext.SecurityContext() {
            public Object getProperty(String key) {
                return getAllProperties().get(key);
            }

            public Map<String, Object> getAllProperties() {
                return Map.<String, Object>of("authn_scheme_id", USER_SCHEME, "user", user);
            }
        };
    }

    private static PrincipalId principalId(String name, String domain) {
        return new PrincipalId() {
            public String getName() {
                return name;
            }

            public String getDomain() {
                return domain;
            }
        };
    }
}
