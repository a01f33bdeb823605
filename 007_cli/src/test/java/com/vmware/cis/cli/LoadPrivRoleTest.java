/*
 * Starts the data service Spring context from dataservice.xml, with SSO settings passed as system
 * properties. It then registers that service in the CM as the inventory service with an
 * authorization endpoint and opens a VMOMI stub to its AuthorizationService. The tests run
 * LoadPrivRole in a child JVM with conn.file and a cmreg.spec file, then read privileges, roles
 * and the global ACL back through the stub. stop closes the context and clears the system
 * properties start set. One test instead calls getIsInfo directly with a client that misses once.
 */
package com.vmware.cis.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.cis.cm.client.ComponentManagerClient;
import com.vmware.cis.cm.client.ServiceSpecFactory;
import com.vmware.cis.services.cm.service.CmServerAccess;
import com.vmware.vim.binding.cis.cm.ServiceInfo;
import com.vmware.vim.binding.dataservice.accesscontrol.AccessControl;
import com.vmware.vim.binding.dataservice.accesscontrol.AuthorizationService;
import com.vmware.vim.binding.dataservice.accesscontrol.Privilege;
import com.vmware.vim.binding.dataservice.accesscontrol.Role;
import com.vmware.vim.binding.dataservice.version.version3;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vim.vmomi.server.http.impl.TcServer;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * LoadPrivRole from its main loads privileges, roles and permissions into the authorization
 * service of the data services program (dataservice.xml), found in the CM as the inventory service.
 */
class LoadPrivRoleTest {
   /**
    * Exactly the system properties that start sets, so that stop can clear them all.
    */
   private static final String[] SETTINGS = { "sso.admin.uri", "sso.sts.uri", "dataservice.port", "dataservice.ssoAdmin" };
   private static ClassPathXmlApplicationContext _dataService;
   private static AuthorizationService _authz;
   private static String _conn;

   @BeforeAll
   static void start() throws Exception {
      ToolRun.ready();
      // These are set before the context below is built.
      System.setProperty("sso.admin.uri", CmServerAccess.sso().getAdminUri().toString());
      System.setProperty("sso.sts.uri", CmServerAccess.sso().getStsUrl().toString());
      // With port 0, the actual port is read back from the httpServer bean below.
      System.setProperty("dataservice.port", "0");
      System.setProperty("dataservice.ssoAdmin", "Administrators@" + CmServerAccess.ssoDirectory().getDomain());
      _dataService = new ClassPathXmlApplicationContext("dataservice.xml");
      // the query client adds /vmomi/sdk/ to the endpoint's address
      String base = "http://localhost:" + ((TcServer) _dataService.getBean("httpServer")).getPort() + "/invsvc";

      // the inventory service in the CM, with the authorization endpoint
      Properties is = new Properties();
      // A spec that makes the data service findable in the CM as the inventory service. Its vmomi
      // endpoint has the authorization type id.
      is.setProperty("serviceType.product", "com.vmware.cis");
      is.setProperty("serviceType.type", "cs.inventory");
      is.setProperty("endpoint0.url", base);
      is.setProperty("endpoint0.type.protocol", "vmomi");
      is.setProperty("endpoint0.type.id", "com.vmware.cis.authorization");
      ComponentManagerClient cm = CmServerAccess.client("admin");
      cm.registerService(ServiceSpecFactory.createServiceSpec(is));

      // The stub targets base plus /vmomi/sdk/, with the managed object of type
      // AuthorizationService and value authorizationService.
      _authz = Client.Factory.createClient(URI.create(base + "/vmomi/sdk/"), version3.class, HttpClientConfiguration.Factory.newInstance())
            .createStub(AuthorizationService.class, new ManagedObjectReference("AuthorizationService", "authorizationService"));
      // Written once and shared by every run of the tool.
      _conn = ToolRun.connFile();
   }

   @AfterAll
   static void stop() {
      _dataService.close();
      for (String p : SETTINGS) {
         System.clearProperty(p);
      }
   }

   /**
    * The arguments are key/value pairs for the cmreg.spec file.
    */
   private static ToolRun loadPrivRole(String... spec) throws Exception {
      Map<String, String> sys = new HashMap<>();
      sys.put("conn.file", _conn);
      sys.put("cmreg.spec", ToolRun.props(spec).toString());
      return ToolRun.run(LoadPrivRole.class, sys);
   }

   @Test
   void loadsPrivilegesRolesAndPermissions() throws Exception {
      Path dir = CmServerAccess.vecsDir();
      // The privilege Run in group Cli is expected back under the id Cli.Run, which the role file
      // refers to.
      Path privs = Files.writeString(dir.resolve("privileges.xml"), "<privileges><group><name>Cli</name>"
            + "<privilege><id>Run</id><description>Run the tool</description><onParent>true</onParent></privilege>"
            + "</group></privileges>");
      Path roles = Files.writeString(dir.resolve("roles.xml"), "<roles><role><name>CliRole</name>"
            + "<description>Runs the tool</description><privilegeSet><privilegeId>Cli.Run</privilegeId>"
            + "</privilegeSet></role></roles>");
      // The group permission is the lower-case "clirole". The assertions below expect it to grant
      // the same role as "CliRole".
      ToolRun r = loadPrivRole("permission.newPrivilege", privs.toString(), "permission.newRole", roles.toString(),
            "solutionUser.permission", "CliRole", "solutionUser.name", "clisolution",
            "sso.group0.name", "CliGroup", "sso.group0.permission", "clirole");
      assertEquals(0, r.exitCode, r.toString());

      // BlockingFuture receives the asynchronous result, and get waits for it.
      BlockingFuture<Privilege[]> privileges = new BlockingFuture<>();
      _authz.getPrivileges(privileges);
      Privilege run = Arrays.stream(privileges.get()).filter(p -> "Cli.Run".equals(p.getId())).findFirst().orElseThrow();
      assertEquals("Cli", run.getGroup());
      BlockingFuture<Role[]> all = new BlockingFuture<>();
      _authz.getRoles(all);
      Role role = Arrays.stream(all.get()).filter(x -> "CliRole".equals(x.getName())).findFirst().orElseThrow();
      assertEquals(Arrays.asList("Cli.Run"), Arrays.asList(role.getPrivilegeId()));
      BlockingFuture<AccessControl[]> acl = new BlockingFuture<>();
      _authz.getGlobalAccessControlList(acl);
      // ACL principals are named DOMAIN\name, with the domain in upper case.
      String domain = CmServerAccess.ssoDirectory().getDomain().toUpperCase();
      for (String principal : new String[] { domain + "\\clisolution", domain + "\\CliGroup" }) {
         AccessControl entry = Arrays.stream(acl.get()).filter(a -> principal.equals(a.getPrincipal().getName()))
               .findFirst().orElseThrow(() -> new AssertionError(principal));
         // The first role of each entry must be the id of CliRole.
         assertEquals(role.getId(), entry.getRoles()[0]);
      }
   }

   @Test
   void waitsBetweenInventoryServiceLookups() throws Exception {
      // the first lookup misses, as before the inventory service has registered
      ServiceInfo is = CmServerAccess.client("admin").lookupInventory(false);
      ComponentManagerClient cm = new ComponentManagerClient(CmServerAccess.vmomiUri(), null, null) {
         private int _lookups;

         @Override
         public ServiceInfo lookupInventory(boolean useCache) {
            // The first call returns null and every later call returns the real result.
            return _lookups++ == 0 ? null : is;
         }
      };
      long start = System.nanoTime();
      // With these arguments, getIsInfo must retry after the miss and return the second result,
      // with at least one second passing in between.
      assertSame(is, LoadPrivRole.getIsInfo(cm, 2, 1));
      assertTrue(System.nanoTime() - start >= TimeUnit.SECONDS.toNanos(1));
      cm.shutdown();
   }

   @Test
   void refusesAnUnknownRoleOrAMissingSetting() throws Exception {
      // An unknown role exits with 1, and the message appears on stdout.
      ToolRun r = loadPrivRole("solutionUser.permission", "NoSuchRole", "solutionUser.name", "clisolution");
      assertEquals(1, r.exitCode);
      assertTrue(r.out.contains("Specified role name is not defined; name:NoSuchRole"), r.toString());

      Map<String, String> sys = new HashMap<>();
      // A connection file with only the CM URL fails on the missing trust store path, which is
      // also reported on stdout.
      sys.put("conn.file", ToolRun.props("cm.url", CmServerAccess.vmomiUri().toString()).toString());
      sys.put("cmreg.spec", ToolRun.props("solutionUser.permission", "CliRole").toString());
      r = ToolRun.run(LoadPrivRole.class, sys);
      assertEquals(1, r.exitCode);
      assertTrue(r.out.contains("Missing required property cm.truststore.path"), r.toString());
   }
}
