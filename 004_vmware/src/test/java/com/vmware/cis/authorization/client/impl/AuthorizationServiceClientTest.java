/*
 * Runs the AuthorizationService and AuthorizationServiceInternal managed objects in an in-process
 * vmomi server and drives AuthorizationServiceClientimpl against them. startServer builds one
 * InMemoryAuthCache shared by the store, the provider and the validator, places a folder under the
 * global permissions root and a VM under that folder, and exposes the two stubs through a dynamic
 * proxy Client. One test writes through a non-caching client and checks both it and a caching
 * client. The other restarts the server on the same port and checks that the cache still picks up
 * a later change.
 */
package com.vmware.cis.authorization.client.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.authorization.client.AuthorizationServiceClient;
import com.vmware.cis.authorization.client.ClientCacheListener;
import com.vmware.cis.authorization.client.DocHierarchyPlugin;
import com.vmware.cis.authorization.impl.AclPrivilegeValidator;
import com.vmware.cis.authorization.impl.AuthInfo;
import com.vmware.cis.authorization.impl.AuthorizationManagerImpl;
import com.vmware.cis.authorization.impl.AuthorizationProvider;
import com.vmware.cis.authorization.impl.provider.InMemoryAuthCache;
import com.vmware.cis.core.util.AclConstants;
import com.vmware.cis.core.util.Helper;
import com.vmware.vim.binding.dataservice.accesscontrol.AccessControl;
import com.vmware.vim.binding.dataservice.accesscontrol.AuthorizationService;
import com.vmware.vim.binding.dataservice.accesscontrol.Privilege;
import com.vmware.vim.binding.dataservice.accesscontrol.Role;
import com.vmware.vim.binding.dataservice.accesscontrol.internal.AuthorizationServiceInternal;
import com.vmware.vim.binding.dataservice.version.version3;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.AccessControlImpl;
import com.vmware.vim.binding.impl.dataservice.accesscontrol.PrincipalImpl;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.inventoryservice.standin.AuthorizationServiceInternalMo;
import com.vmware.vim.inventoryservice.standin.AuthorizationServiceMo;
import com.vmware.vim.inventoryservice.standin.AuthzStore;
import com.vmware.vim.query.client.Client;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.server.AdapterServer;
import com.vmware.vim.vmomi.server.http.impl.TcServer;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The authorization client against the inventory service's AuthorizationService managed objects
 * served over vmomi: calls straight to the server, and the caching client deciding from its
 * ClientSideCache and following the server's changes.
 */
public class AuthorizationServiceClientTest {
   /**
    * object() makes VM a child of FOLDER, so an ACL on FOLDER also grants on VM.
    */
   private static final URI FOLDER = URI.create("urn:vmomi:Folder:group-1:vc");
   private static final URI VM = URI.create("urn:vmomi:VirtualMachine:vm-1:vc");
   /**
    * The one privilege the tests grant and check.
    */
   private static final Set<String> POWER_ON = Collections.singleton("VirtualMachine.Interact.PowerOn");

   /**
    * Hierarchy plugin that answers null for every document; the test only checks that a client
    * accepts it.
    */
   private static final DocHierarchyPlugin PLUGIN = new DocHierarchyPlugin() {
      public URI getOwningDoc(URI doc) {
         return null;
      }

      public URI getParentDoc(URI doc) {
         return null;
      }

      public URI getAlternativeParentDoc(URI doc) {
         return null;
      }
   };
   /**
    * Listener with empty callbacks, used only to check that registration succeeds.
    */
   private static final ClientCacheListener LISTENER = new ClientCacheListener() {
      public void notifyInitComplete(Map<String, AccessControl[]> permissions) {
      }

      public void notifyCacheUpdate(Map<String, AccessControl[]> before, Map<String, AccessControl[]> after) {
      }
   };

   /**
    * Kept so the restart test can build a new TcServer over the same registered managed objects.
    */
   private AdapterServer _adapter;
   private TcServer _server;
   private com.vmware.vim.vmomi.client.Client _vmomi;
   private AuthzStore _store;
   private Client _client;

   @BeforeEach
   public void startServer() throws Exception {
      // One cache instance serves as the auth, parent chain and system view privilege cache, so
      // what the store writes is what the provider and validator read.
      InMemoryAuthCache authCache = new InMemoryAuthCache();
      _store = new AuthzStore(authCache);
      // Parent links are stored before any check runs: FOLDER sits under the global permissions
      // root and VM under FOLDER.
      object(FOLDER, AclConstants.GLOBAL_PERMISSIONS);
      object(VM, FOLDER);
      AuthorizationProvider provider = new AuthorizationProvider();
      provider.setParentChainCache(authCache);
      provider.setCaches(_store);
      provider.setSystemViewPrivCache(authCache);
      AuthorizationManagerImpl manager = new AuthorizationManagerImpl();
      manager.setDataProvider(provider);
      AclPrivilegeValidator validator = new AclPrivilegeValidator(manager, _store, authCache, authCache);

      AdapterServer adapter = new AdapterServer();
      adapter.registerManagedObject(new AuthorizationServiceMo(adapter.getServerGuid(), _store, validator));
      adapter.registerManagedObject(new AuthorizationServiceInternalMo(adapter.getServerGuid(), _store, validator));
      _adapter = adapter;
      _server = new TcServer(0, "/sdk", adapter);
      _server.start();
      _vmomi = com.vmware.vim.vmomi.client.Client.Factory.createClient(_server.getEndpointUri("/sdk"),
            version3.class, HttpClientConfiguration.Factory.newInstance());
      // Dynamic proxy Client that answers only the two service getters, returning vmomi stubs for
      // fixed managed object references. Any other Client method throws
      // UnsupportedOperationException, so the client under test may call only these two.
      _client = (Client) Proxy.newProxyInstance(Client.class.getClassLoader(), new Class<?>[] { Client.class },
            (proxy, method, args) -> {
               switch (method.getName()) {
                  case "getAuthorizationService":
                     return _vmomi.createStub(AuthorizationService.class,
                           new ManagedObjectReference("AuthorizationService", "authorizationService"));
                  case "getAuthorizationServiceInternal":
                     return _vmomi.createStub(AuthorizationServiceInternal.class,
                           new ManagedObjectReference("AuthorizationServiceInternal", "authorizationServiceInternal"));
                  default:
                     throw new UnsupportedOperationException(method.getName());
               }
            });
   }

   @AfterEach
   public void stopServer() throws Exception {
      _vmomi.shutdown();
      _server.stop();
   }

   /**
    * Stores an AuthInfo whose id and parent are the encoded URIs; the resolved id is set to the
    * same encoded id.
    */
   private void object(URI doc, URI parent) {
      AuthInfo info = new AuthInfo();
      info._id = Helper.encode(doc.toString());
      info._resolvedId = info._id;
      info._parent = Helper.encode(parent.toString());
      _store.getAuthCache().putAuthInfo(info);
   }

   /**
    * Builds one access control entry that grants the given role id to the named principal; the
    * other constructor arguments are the same for every entry the tests make.
    */
   private static AccessControl acl(String user, long roleId) {
      return new AccessControlImpl(new PrincipalImpl(user, false), new long[] { roleId }, true, 0);
   }

   /**
    * Polls every 50 ms until the condition holds and fails the test after 15 seconds. The
    * condition is checked before each sleep, so one that already holds returns at once.
    */
   private static void eventually(BooleanSupplier condition) throws InterruptedException {
      for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(50)) {
         assertTrue(System.currentTimeMillis() < end, "condition not reached in time");
      }
   }

   @Test
   public void clientWritesAndChecksWithAndWithoutCache() throws Exception {
      // The second argument selects caching: false here, true for the cached client below.
      AuthorizationServiceClient direct = new AuthorizationServiceClientimpl(_client, false);
      Privilege privilege = direct.addOrUpdatePrivilege("VirtualMachine.Interact.PowerOn",
            "VirtualMachine", "Power on a virtual machine", false);
      assertEquals("VirtualMachine", privilege.getGroup());
      assertEquals("Power on a virtual machine", direct.getPrivileges().iterator().next().getDescription());
      Role operator = direct.addRole("Operator", "Operates VMs", POWER_ON);
      direct.addAccessControlList(FOLDER, Collections.singletonList(acl("alice", operator.getId())));

      // alice holds the role on FOLDER and VM inherits it; bob has no ACL, so the check refuses
      // bob.
      assertTrue(direct.hasPrivileges(VM, "alice", Collections.<String>emptySet(), POWER_ON));
      assertFalse(direct.hasPrivileges(VM, "bob", Collections.<String>emptySet(), POWER_ON));
      // The user's privileges are exactly those of the role.
      assertEquals(POWER_ON, direct.getUserPrivileges(VM, "alice", Collections.<String>emptySet()));
      // A client without cache takes a hierarchy plugin and a cache listener after init() too.
      direct.init();
      direct.setDocHierarchyPlugin(PLUGIN);
      direct.registerClientCacheNotification(LISTENER);

      AuthorizationServiceClient cached = new AuthorizationServiceClientimpl(_client, true);
      cached.init();
      try {
         // Right after init, the cache already holds the one privilege written through direct.
         assertEquals(1, cached.getPrivileges().size());
         // sync is called before the cached checks, so the answers below come after it returns.
         cached.sync(15000);
         assertTrue(cached.hasPrivileges(VM, "alice", Collections.<String>emptySet(), POWER_ON));
         assertFalse(cached.hasPrivileges(VM, "bob", Collections.<String>emptySet(), POWER_ON));
         assertEquals(1, cached.getPermissions(VM).size());

         // A change made through another client reaches the cache.
         direct.addAccessControlList(VM, Collections.singletonList(acl("bob", operator.getId())));
         // Polled because the change reaches the cache asynchronously; a plain assertion right
         // after the write could run too early.
         eventually(() -> check(cached, "bob"));
         // The cache's own writes apply at once.
         cached.removeAccess(FOLDER, Collections.singletonList(new PrincipalImpl("alice", false)));
         // Checked without polling: after the cache's own removal, both the cached and the direct
         // client must already refuse alice.
         assertFalse(cached.hasPrivileges(VM, "alice", Collections.<String>emptySet(), POWER_ON));
         assertFalse(direct.hasPrivileges(VM, "alice", Collections.<String>emptySet(), POWER_ON));
      } finally {
         // shutDown runs in finally, so the caching client stops even when an assertion fails.
         cached.shutDown();
      }
      // Registering a listener after shutDown must not throw.
      cached.registerClientCacheNotification(LISTENER);
   }

   @Test
   public void cacheFollowsChangesOnceTheServerIsBack() throws Exception {
      AuthorizationServiceClient direct = new AuthorizationServiceClientimpl(_client, false);
      direct.addOrUpdatePrivilege("VirtualMachine.Interact.PowerOn", "VirtualMachine", "Power on a virtual machine", false);
      Role operator = direct.addRole("Operator", "Operates VMs", POWER_ON);
      AuthorizationServiceClient cached = new AuthorizationServiceClientimpl(_client, true);
      cached.init();
      try {
         // The server is away for a moment, so the cache's wait for the next update fails.
         int port = _server.getPort();
         _server.stop();
         Thread.sleep(1000);
         // The new server wraps the same AdapterServer, so the managed objects and their store
         // survive the restart.
         _server = new TcServer(port, "/sdk", _adapter);
         _server.start();
         direct.addAccessControlList(VM, Collections.singletonList(acl("bob", operator.getId())));
         // Passes only if the cache recovers from the failed wait and picks up this later change.
         eventually(() -> check(cached, "bob"));
      } finally {
         cached.shutDown();
      }
   }

   /**
    * Rethrows checked exceptions from hasPrivileges as IllegalStateException so the check fits a
    * BooleanSupplier for eventually.
    */
   private static boolean check(AuthorizationServiceClient client, String user) {
      try {
         return client.hasPrivileges(VM, user, Collections.<String>emptySet(), POWER_ON);
      } catch (Exception e) {
         throw new IllegalStateException(e);
      }
   }
}
