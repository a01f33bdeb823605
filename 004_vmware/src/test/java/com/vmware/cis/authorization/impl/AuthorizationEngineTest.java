/*
 * Runs the authorization engine against an in-memory inventory of five objects, with privileges
 * and roles held in an AuthzStore that reads from the same InMemoryAuthCache. setUp builds the
 * parent chain, registers two privileges and three roles, then wires the provider, the manager,
 * the session manager and the validator onto those shared caches. Each test grants permissions
 * with permit, opens sessions with login, and checks answers that travel from session to principal
 * to role to privilege, walking up parents and alternate parents. Permissions must be set before
 * the checks that depend on them, and closing a principal's last connection drops what was derived
 * for it.
 */
package com.vmware.cis.authorization.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.authorization.impl.provider.InMemoryAuthCache;
import com.vmware.cis.core.Permission;
import com.vmware.cis.core.Principal;
import com.vmware.cis.core.PrivilegeData;
import com.vmware.cis.core.RoleData;
import com.vmware.cis.core.SimplePrincipal;
import com.vmware.cis.core.exception.AuthorizationException;
import com.vmware.cis.core.util.AclConstants;
import com.vmware.vim.binding.vmodl.fault.SecurityError;
import com.vmware.vim.inventoryservice.standin.AuthzStore;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.session.SessionManager;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The authorization engine as the data service wires it: AuthorizationManagerImpl reading the
 * in-memory auth info cache and the management server's permissions, roles and privileges through
 * AuthorizationProvider, sessions through
 * UserSessionManagerImpl, and AclPrivilegeValidator answering by user name and groups.
 * Inventory: global permissions <- vc-root <- folder-1 <- vm-1, vm-2 (alternate parent rp-1).
 */
public class AuthorizationEngineTest {
   /**
    * Operator and Admin carry both privileges and Viewer carries only VIEW, so a check of POWER_ON
    * tells the two roles apart.
    */
   private static final String POWER_ON = "VirtualMachine.Interact.PowerOn";
   private static final String VIEW = "System.View";

   private InMemoryAuthCache _authCache;
   private AuthzStore _store;
   private AuthorizationManagerImpl _manager;
   private UserSessionManagerImpl _sessions;
   private AclPrivilegeValidator _validator;
   /**
    * Sessions are created here and then attached to a principal by
    * UserSessionManagerImpl.addConnection, so a session made but never connected has no principal
    * behind it.
    */
   private final SessionManager _sessionManager = new SessionManager();
   /**
    * alice is a user in the group "ops", which lets group permissions on "ops" apply to her
    * sessions.
    */
   private final Principal _alice = new SimplePrincipal("alice", false,
         Collections.singleton(new SimplePrincipal("ops", true)));

   @BeforeEach
   public void setUp() throws Exception {
      _authCache = new InMemoryAuthCache();
      _store = new AuthzStore(_authCache);
      // Every AuthInfo made by object names provider "prov-1", which must be registered before the
      // objects that refer to it.
      _authCache.addProvider(new ProviderInfo("prov-1", "vpx", "vc-root"));
      // vc-root's parent is the global permissions document, so permissions set on that document
      // sit above every object in the chain.
      object("vc-root", AclConstants.GLOBAL_PERMISSIONS_DOC_ENCODED, null);
      object("folder-1", "vc-root", null);
      object("vm-1", "folder-1", null);
      object("rp-1", "vc-root", null);
      // vm-2 has folder-1 as its parent and rp-1 as its alternate parent, so permissions on either
      // one can reach it.
      object("vm-2", "folder-1", "rp-1");
      _store.putPrivilege(new PrivilegeData(POWER_ON, "Power on", "VirtualMachine", false, 0));
      _store.putPrivilege(new PrivilegeData(VIEW, "View", "System", false, 0));
      // Admin is stored under role id -1, Operator under 1 and Viewer under 2; permit refers to
      // roles by these ids.
      _store.putRole(new RoleData(-1, "Admin", "", set(POWER_ON, VIEW), 0, null));
      _store.putRole(new RoleData(1, "Operator", "", set(POWER_ON, VIEW), 0, null));
      _store.putRole(new RoleData(2, "Viewer", "", set(VIEW), 0, null));

      // The cache serves the provider three times (parent chain, role and permission store,
      // System.View privilege); the store was built on the same cache, so data put anywhere is
      // seen by all readers.
      AuthorizationProvider provider = new AuthorizationProvider();
      provider.setParentChainCache(_authCache);
      provider.setCaches(_store);
      provider.setSystemViewPrivCache(_authCache);
      _manager = new AuthorizationManagerImpl();
      _manager.setDataProvider(provider);
      _sessions = new UserSessionManagerImpl();
      _sessions.setAuthorizationManager(_manager);
      // The manager also receives the principal lifecycle calls, which is how removeConnection and
      // the per-principal cap reach it.
      _sessions.setPrincipalLifecycleManager(_manager);
      _validator = new AclPrivilegeValidator(_manager, _store, _authCache, _authCache);
   }

   /**
    * Records one inventory object with its parent and optional alternate parent; _resolvedId is
    * set to the id itself, so lookups resolve each object to its own entry.
    */
   private void object(String id, String parent, String altParent) {
      AuthInfo info = new AuthInfo();
      info._id = id;
      info._resolvedId = id;
      info._parent = parent;
      info._altParent = altParent;
      info._providerUuid = "prov-1";
      info._product = "vpx";
      _authCache.putAuthInfo(info);
   }

   /**
    * Gives one principal (a user, or a group when group is true) the single role on objectId, as a
    * one-element permission list; propagate decides whether children inherit it.
    */
   private void permit(String objectId, String name, boolean group, long roleId, boolean propagate) {
      _store.setPermissions(objectId, Collections.singletonList(new Permission(objectId,
            new SimplePrincipal(name, group), Collections.singleton(roleId), propagate, 0)));
   }

   private static Set<String> set(String... values) {
      return new HashSet<String>(Arrays.asList(values));
   }

   /**
    * A new session connected for principal; superuser sessions pass privilege checks without any
    * permission, as sessionChecksFollowPermissionsRolesAndParents shows.
    */
   private Session login(Principal principal, boolean superuser) throws AuthorizationException {
      Session session = _sessionManager.createSession();
      _sessions.addConnection(session, principal, superuser, null);
      return session;
   }

   @Test
   public void sessionChecksFollowPermissionsRolesAndParents() throws Exception {
      permit("folder-1", "alice", false, 1, true);
      Session session = login(_alice, false);

      // Operator on folder-1 propagates, so vm-1 gets POWER_ON through its parent folder-1.
      assertTrue(_sessions.isAllowed(session, "vm-1", POWER_ON));
      assertTrue(_sessions.isAllowed(session, "folder-1", Arrays.asList(POWER_ON, VIEW)));
      // vc-root is folder-1's parent, not its child, so the grant does not reach it.
      assertFalse(_sessions.isAllowed(session, "vc-root", VIEW));
      assertFalse(_sessions.isAllowedOnVcRoot(session, VIEW));
      assertFalse(_sessions.isSuperuser(session));
      // With no groups passed, the privileges come from alice's Operator grant alone: {POWER_ON,
      // VIEW}.
      assertEquals(set(POWER_ON, VIEW), _validator.getUserPrivileges("vm-1", "alice", set()));
      // Permissions of vm-1 include the inherited ones, keyed by the URI of the object that holds
      // them.
      assertTrue(_validator.getPermissions("vm-1").containsKey(URI.create("folder-1")));

      Session admin = login(new SimplePrincipal("root", false), true);
      assertTrue(_sessions.isSuperuser(admin));
      // A superuser passes even for a privilege name that no role defines.
      assertTrue(_sessions.isAllowedOnVcRoot(admin, "Any.Privilege"));

      // The principal's data goes with its last connection.
      _sessions.removeConnection(_alice);
      // With its last connection gone the principal is denied, and a session that was never
      // connected is denied too.
      assertFalse(_manager.isAllowed(_alice, "vm-1", POWER_ON));
      assertFalse(_sessions.isAllowed(_sessionManager.createSession(), "vm-1", POWER_ON));
   }

   @Test
   public void nonPropagatingPermissionStaysOnItsObject() throws Exception {
      permit("folder-1", "alice", false, 1, false);
      Session session = login(_alice, false);
      assertTrue(_sessions.isAllowed(session, "folder-1", POWER_ON));
      // With propagate false the Operator grant applies on folder-1 only.
      assertFalse(_sessions.isAllowed(session, "vm-1", POWER_ON));
   }

   @Test
   public void directPermissionOverridesInheritedOne() throws Exception {
      permit("folder-1", "alice", false, 1, true);
      permit("vm-1", "alice", false, 2, false);
      Session session = login(_alice, false);
      // The direct Viewer grant on vm-1 replaces the inherited Operator one there: VIEW passes,
      // POWER_ON fails.
      assertTrue(_sessions.isAllowed(session, "vm-1", VIEW));
      assertFalse(_sessions.isAllowed(session, "vm-1", POWER_ON));
      // vm-2 has no direct grant, so it still inherits Operator from folder-1.
      assertTrue(_sessions.isAllowed(session, "vm-2", POWER_ON));
   }

   @Test
   public void missingRoleCountsAsNoPermission() throws Exception {
      permit("folder-1", "alice", false, 99, true);
      Session session = login(_alice, false);
      // Role 99 is not defined, so the grant yields no privileges, not even VIEW.
      assertFalse(_sessions.isAllowed(session, "vm-1", VIEW));
      // A direct assignment of an unknown role does not hide the inherited one.
      permit("vc-root", "alice", false, 2, true);
      assertTrue(_sessions.isAllowed(session, "folder-1", VIEW));
   }

   @Test
   public void groupAndAlternateParentPermissions() throws Exception {
      permit("rp-1", "ops", true, 1, true);
      Session alice = login(_alice, false);
      Session bob = login(new SimplePrincipal("bob", false), false);
      // The "ops" group grant on rp-1 reaches vm-2 through its alternate parent, and alice passes
      // as a member of "ops".
      assertTrue(_sessions.isAllowed(alice, "vm-2", POWER_ON));
      // vm-1 has no path to rp-1.
      assertFalse(_sessions.isAllowed(alice, "vm-1", POWER_ON));
      // bob belongs to no group, so the group grant does not apply to him.
      assertFalse(_sessions.isAllowed(bob, "vm-2", POWER_ON));
      // The validator takes user name and groups directly; "carol" has no session and no grant of
      // her own, and passes through "ops" alone.
      assertTrue(_validator.isAllowed("vm-2", "carol", set("ops"), Collections.singleton(POWER_ON)));
   }

   @Test
   public void globalPermissionsReachEveryObject() throws Exception {
      permit(AclConstants.GLOBAL_PERMISSIONS_DOC_ENCODED, "alice", false, 2, true);
      Session session = login(_alice, false);
      // vm-2 reaches the global document via folder-1 and vc-root, so the Viewer grant there gives
      // VIEW.
      assertTrue(_sessions.isAllowed(session, "vm-2", VIEW));
      assertTrue(_sessions.isAllowedOnRoot(session, Collections.singleton(VIEW)));
      assertTrue(_manager.isLoginAllowed(_alice));
      // Returns normally because VIEW is granted; the next check throws SecurityError because
      // Viewer lacks POWER_ON.
      _validator.privilegeCheck(session, Collections.singleton(VIEW));
      assertThrows(SecurityError.class,
            () -> _validator.privilegeCheck("vm-1", session, Collections.singleton(POWER_ON)));
   }

   @Test
   public void sessionsPerPrincipalAreCapped() throws Exception {
      // At most two concurrent connections per principal: the third login throws, and one is
      // possible again after removeConnection.
      _manager.setMaxUsagePerPrincipal(2);
      login(_alice, false);
      login(_alice, false);
      assertThrows(AuthorizationException.class, () -> login(_alice, false));
      _sessions.removeConnection(_alice);
      login(_alice, false);
   }
}
