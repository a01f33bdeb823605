/*
 * Starts a local SSO server and writes its SSL certificate into a PKCS12 TRUSTED_ROOTS store under
 * a temporary vecs.dir. It then points the data service at that store through system properties
 * and loads dataservice.xml. The tests reach the services through a vAPI HTTP client and a vmomi
 * client, both bound to the endpoints the server beans report. All tests share the one context and
 * its data, so each creates its own privilege, role and resources under names no other test uses.
 * Privileges and permissions go through Caller, roles and sessions through generated stubs.
 */
package com.vmware.cis.authz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.authz.sessions.SessionManager;
import com.vmware.cis.common.sso.impl.ClientHelperImpl;
import com.vmware.cis.core.util.AclConstants;
import com.vmware.vapi.bindings.StubConfiguration;
import com.vmware.vapi.bindings.StubFactory;
import com.vmware.vapi.bindings.type.StructType;
import com.vmware.vapi.bindings.type.Type;
import com.vmware.vapi.cis.authn.SecurityContextFactory;
import com.vmware.vapi.core.ApiProvider;
import com.vmware.vapi.core.InterfaceIdentifier;
import com.vmware.vapi.core.MethodIdentifier;
import com.vmware.vapi.internal.bindings.StructValueBuilder;
import com.vmware.vapi.internal.bindings.Stub;
import com.vmware.vapi.security.SessionSecurityContext;
import com.vmware.vapi.standin.VapiHttpClient;
import com.vmware.vapi.standin.VapiHttpServer;
import com.vmware.vapi.std.DynamicID;
import com.vmware.vapi.std.errors.AlreadyExists;
import com.vmware.vapi.std.errors.NotFound;
import com.vmware.vapi.std.errors.Unauthenticated;
import com.vmware.vim.binding.dataservice.accesscontrol.AclMapping;
import com.vmware.vim.binding.dataservice.accesscontrol.AuthorizationService;
import com.vmware.vim.binding.dataservice.version.version3;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.server.SsoServer;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.impl.AllowAllThumbprintVerifier;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vim.vmomi.server.http.impl.TcServer;

import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The authz services as the data service program serves them (dataservice.xml), called through
 * client stubs, beside the vmomi authorization service over the same data.
 */
class AuthzServicesTest {
    private static SsoServer sso;
    private static ClassPathXmlApplicationContext context;
    /**
     * The vecs.dir value from before start, kept so stop can put it back.
     */
    private static String vecsBefore;
    private static ApiProvider client;
    private static AuthorizationService vmomi;
    private static Caller privileges;
    private static Caller permissions;
    private static Role roles;

    /** Calls the operations of a service that has no generated stub. */
    static class Caller extends Stub {
        /**
         * Binds to the shared client, so a Caller can only be built after start has set client.
         */
        Caller(String iface) {
            super(client, new InterfaceIdentifier(iface), new StubConfiguration());
        }

        <T> T call(String operation, StructType input, Type output, Object... fields) {
            StructValueBuilder builder = new StructValueBuilder(input, converter);
            // fields must alternate names and values: "id", "Test.Edit", "create_spec", spec adds
            // two fields. An odd count makes fields[i + 1] reach past the end.
            for (int i = 0; i < fields.length; i += 2) {
                builder.addStructField((String) fields[i], fields[i + 1]);
            }
            // converter and ifaceId are inherited from Stub; the output is cast to whatever T the
            // caller expects.
            return invokeMethod(new MethodIdentifier(ifaceId, operation), builder, input, output, null, null);
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // This user and password are what sessionIsKeptAliveUntilDeleted logs in with; they go to
        // the SSO server, not to System properties.
        Properties settings = new Properties();
        settings.setProperty("sso.user.erin.password", "secret");
        sso = SsoServer.start(settings);
        // the data service trusts the SSO admin service through the VECS store TRUSTED_ROOTS
        Path vecs = Files.createTempDirectory("vecs");
        KeyStore roots = KeyStore.getInstance("PKCS12");
        // Loading from null creates an empty store, which then holds the single SSO certificate.
        roots.load(null, null);
        roots.setCertificateEntry("sso", sso.getSslCertificate());
        try (OutputStream out = Files.newOutputStream(vecs.resolve("TRUSTED_ROOTS.p12"))) {
            roots.store(out, "changeit".toCharArray());
        }
        // setProperty returns the earlier value, or null if there was none.
        vecsBefore = System.setProperty("vecs.dir", vecs.toString());
        System.setProperty("sso.admin.uri", sso.getAdminUri().toString());
        System.setProperty("sso.sts.uri", sso.getStsUrl().toString());
        // Neither port is fixed; the client URIs below are read back from the vapiServer and
        // httpServer beans instead.
        System.setProperty("dataservice.port", "0");
        System.setProperty("dataservice.vapi.port", "0");
        context = new ClassPathXmlApplicationContext("dataservice.xml");
        client = new VapiHttpClient(context.getBean("vapiServer", VapiHttpServer.class).getUri());
        privileges = new Caller("com.vmware.cis.authz.privilege");
        permissions = new Caller("com.vmware.cis.authz.permission");
        // Roles have a generated stub, unlike privileges and permissions, which go through Caller.
        roles = new StubFactory(client).createStub(Role.class);
        URI sdk = context.getBean("httpServer", TcServer.class).getEndpointUri("/invsvc/vmomi/sdk/");
        vmomi = Client.Factory.createClient(sdk, version3.class, HttpClientConfiguration.Factory.newInstance())
                .createStub(AuthorizationService.class,
                        new ManagedObjectReference("AuthorizationService", "authorizationService"));
    }

    @AfterAll
    static void stop() {
        // The context is closed before SSO stops.
        context.close();
        sso.stop();
        // These are the five System properties start sets. Only vecs.dir gets an earlier value
        // back; the others are left unset.
        for (String p : new String[] { "sso.admin.uri", "sso.sts.uri", "dataservice.port", "dataservice.vapi.port", "vecs.dir" }) {
            System.clearProperty(p);
        }
        if (vecsBefore != null) {
            System.setProperty("vecs.dir", vecsBefore);
        }
    }

    @Test
    void privilegeIsCreatedReadAndHeldThroughARolePermission() {
        // isOnParent is set here so the get below can prove it was stored.
        PrivilegeTypes.CreateSpec spec = new PrivilegeTypes.CreateSpec.Builder("Edit test objects").setIsOnParent(true).build();
        privileges.call("create", PrivilegeDefinitions.__createInput, PrivilegeDefinitions.__createOutput,
                "id", "Test.Edit", "create_spec", spec);
        PrivilegeTypes.Info info = privileges.call("get", PrivilegeDefinitions.__getInput, PrivilegeDefinitions.__getOutput,
                "id", "Test.Edit");
        assertEquals("Edit test objects", info.getDescription());
        assertTrue(info.getIsOnParent());

        // The permission names alice on vm-1 alone and does not propagate. The checks that follow
        // show the privilege is held for that pair only: vm-2 and bob both fail.
        permit("alice@test.local", false, vm("vm-1"), role("editor", "Test.Edit"), false);
        assertTrue(hasPrivileges(vm("vm-1"), "alice@test.local", Collections.<String>emptyList(), "Test.Edit"));
        assertFalse(hasPrivileges(vm("vm-2"), "alice@test.local", Collections.<String>emptyList(), "Test.Edit"));
        assertFalse(hasPrivileges(vm("vm-1"), "bob@test.local", Collections.<String>emptyList(), "Test.Edit"));

        // the vmomi authorization service sees them
        BlockingFuture<Boolean> held = new BlockingFuture<>();
        // vmomi names the resource by its document URI rather than a DynamicID, and answers
        // through a future.
        vmomi.hasPrivileges(URI.create("vm-1"), "alice@test.local", new String[0], new String[] { "Test.Edit" }, held);
        assertTrue(get(held));
        BlockingFuture<AclMapping[]> all = new BlockingFuture<>();
        vmomi.getAllPermissions(all);
        // Matches only a mapping whose document is vm-1 and whose first ACL entry names alice.
        assertTrue(Arrays.stream(get(all)).anyMatch(m -> "vm-1".equals(m.getDocument().toString())
                && "alice@test.local".equals(m.getAccessControlList()[0].getPrincipal().getName())));
    }

    @Test
    void groupPermissionIsHeldByTheGroupsMembers() {
        createPrivilege("Test.Power");
        // The group flag is set, and membership is taken from the groups list in the query: carol
        // holds the privilege through Ops but not Dev.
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
        // The repeated name alone is enough to fail, even with a different description and no
        // privileges.
        assertThrows(AlreadyExists.class, () -> roles.create(again));
        assertThrows(NotFound.class, () -> roles.get("999999"));

        // and sees what the vmomi authorization service makes
        BlockingFuture<com.vmware.vim.binding.dataservice.accesscontrol.Role> added = new BlockingFuture<>();
        vmomi.addRole("vmomi reader", "made by vmomi", new String[] { "Test.Read" }, added);
        // The vmomi role's numeric id, as a decimal string, is the id the vAPI role service looks
        // it up by.
        assertEquals("vmomi reader", roles.get(String.valueOf(get(added).getId())).getName());
    }

    @Test
    void permissionQueryAddsInheritedGlobalPermissionsOnlyWhenAsked() {
        createPrivilege("Test.Audit");
        String role = role("auditor", "Test.Audit");
        String own = permit("dave@test.local", false, vm("vm-3"), role, false);
        // The global permissions document with propagate set, so it can reach resources that have
        // no permission of their own.
        String global = permit("dave@test.local", false,
                new DynamicID("Permissions", AclConstants.GLOBAL_PERMISSIONS_DOC_ENCODED), role, true);

        // Without inheritance the query returns exactly the one permission on vm-3; with it, the
        // global one is added.
        assertEquals(Arrays.asList(own), query(vm("vm-3"), false));
        List<String> inherited = query(vm("vm-3"), true);
        assertTrue(inherited.contains(own) && inherited.contains(global));
        // dave has no permission on vm-4, so only the propagated global permission can grant this.
        assertTrue(hasPrivileges(vm("vm-4"), "dave@test.local", Collections.<String>emptyList(), "Test.Audit"));
    }

    @Test
    void sessionIsKeptAliveUntilDeleted() throws Exception {
        StubFactory factory = new StubFactory(client);
        // A stub with no security context reaches create without an AuthenticationResult and is
        // refused.
        assertThrows(Unauthenticated.class, () -> factory.createStub(SessionManager.class).create());
        SamlToken token = new ClientHelperImpl(sso.getAdminUri().toURL(), sso.getStsUrl(), null, null,
                new AllowAllThumbprintVerifier()).acquireBearerToken("erin", "secret".toCharArray(), 600);
        // The returned secret is the session id; the next stub sends it under the session_id
        // scheme instead of the SAML token.
        char[] secret = factory.createStub(SessionManager.class,
                new StubConfiguration(SecurityContextFactory.createSamlSecurityContext(token, null))).create();

        SessionManager session = factory.createStub(SessionManager.class,
                new StubConfiguration(new SessionSecurityContext(secret)));
        session.keepAlive();
        session.delete();
        // After delete the id is no longer in the session map, so keepAlive fails.
        assertThrows(Unauthenticated.class, session::keepAlive);
    }

    private static void createPrivilege(String id) {
        // The privilege's description is its own id.
        privileges.call("create", PrivilegeDefinitions.__createInput, PrivilegeDefinitions.__createOutput,
                "id", id, "create_spec", new PrivilegeTypes.CreateSpec.Builder(id).build());
    }

    private static String role(String name, String privilege) {
        RoleTypes.CreateSpec spec = new RoleTypes.CreateSpec();
        spec.setName(name);
        spec.setDescription(name);
        spec.setPrivilegeId(Arrays.asList(privilege));
        // Returns the id the role service assigns, which callers pass on as the role of a
        // permission.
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
        // Returns the new permission's id, which query results are compared against.
        return permissions.call("create", PermissionDefinitions.__createInput, PermissionDefinitions.__createOutput,
                "create_spec", spec);
    }

    private static List<String> query(DynamicID resource, boolean inheritance) {
        PermissionTypes.QuerySpec spec = new PermissionTypes.QuerySpec();
        spec.setResourceId(resource);
        spec.setInheritance(inheritance);
        // Returns the ids of the matching permissions.
        return permissions.call("query", PermissionDefinitions.__queryInput, PermissionDefinitions.__queryOutput,
                "query_spec", spec);
    }

    private static boolean hasPrivileges(DynamicID resource, String user, List<String> groups, String privilege) {
        PrivilegeTypes.QuerySpec spec = new PrivilegeTypes.QuerySpec.Builder(resource, user, groups).build();
        // Asks about one privilege at a time; the explicit Boolean type argument fixes what call
        // returns.
        return privileges.<Boolean>call("has_privileges", PrivilegeDefinitions.__hasPrivilegesInput,
                PrivilegeDefinitions.__hasPrivilegesOutput, "query_spec", spec, "privilege_ids", Arrays.asList(privilege));
    }

    private static DynamicID vm(String id) {
        return new DynamicID("VirtualMachine", id);
    }

    /**
     * Any failure of the future, including an interrupt, becomes an AssertionError, so the test
     * fails rather than declaring checked exceptions.
     */
    private static <T> T get(BlockingFuture<T> future) {
        try {
            return future.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
