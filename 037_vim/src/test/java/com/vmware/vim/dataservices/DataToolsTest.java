/*
 * Runs the export and import tools' main methods end to end against servers started once for the
 * class: SSO, a lookup server registering it, and two data services from dataservice.xml acting as
 * source and target. One temporary directory holds the TLS key store, the VECS trust file, the
 * exports that import reads back, and vcdb.properties. Configuration reaches servers and tools
 * through system properties, which stop() clears. Results are checked through vmomi stubs and,
 * where a database is given, by SQL. Data created on the shared servers stays there for later
 * tests.
 */
package com.vmware.vim.dataservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.vim.binding.dataservice.accesscontrol.AuthorizationService;
import com.vmware.vim.binding.dataservice.accesscontrol.Privilege;
import com.vmware.vim.binding.dataservice.accesscontrol.Role;
import com.vmware.vim.binding.dataservice.tagging.Category;
import com.vmware.vim.binding.dataservice.tagging.CategoryInfo;
import com.vmware.vim.binding.dataservice.tagging.Tag;
import com.vmware.vim.binding.dataservice.tagging.TagInfo;
import com.vmware.vim.binding.dataservice.tagging.TagManager;
import com.vmware.vim.binding.dataservice.version.version3;
import com.vmware.vim.binding.impl.dataservice.tagging.CategoryInfoImpl;
import com.vmware.vim.binding.impl.dataservice.tagging.TagInfoImpl;
import com.vmware.vim.binding.lookup.ServiceRegistration;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.lookup.client.constants.EndpointTypes;
import com.vmware.vim.lookup.client.constants.ServiceTypes;
import com.vmware.vim.lookup.server.LookupServer;
import com.vmware.vim.sso.server.SsoServer;
import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.client.http.impl.AllowAllThumbprintVerifier;
import com.vmware.vim.vmomi.core.impl.BlockingFuture;
import com.vmware.vim.vmomi.server.http.impl.TcServer;

import java.io.File;
import java.io.FileWriter;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The export and import tools run from their mains against two started data services
 * (HTTPS), finding SSO through the lookup service stand-in; the import parts need the database
 * (-Dvcdb.test.url, .user, .password).
 */
class DataToolsTest {
   /**
    * Static, so JUnit creates one directory for the whole class before start() runs, and every
    * test's exports land in the same place.
    */
   @TempDir
   static Path _dir;
   private static SsoServer _sso;
   private static LookupServer _lookup;
   private static ClassPathXmlApplicationContext _source;
   private static ClassPathXmlApplicationContext _target;
   /** SHA-1 thumbprint of the one TLS key, given to the tools for the servers and the lookup service */
   private static String _thumbprint;
   private static String _vecsBefore;

   @BeforeAll
   static void start() throws Exception {
      String keystore = _dir.resolve("ssl.p12").toString();
      // Generates a fresh RSA key pair for CN=localhost, valid two days, in a PKCS12 store;
      // inheritIO shows keytool's output in the test log.
      Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
            "-genkeypair", "-alias", "ssl", "-keyalg", "RSA", "-dname", "CN=localhost",
            "-validity", "2", "-storetype", "PKCS12", "-keystore", keystore,
            "-storepass", "changeit").inheritIO().start();
      // Waits for keytool and fails setup on a nonzero exit, before anything reads the key store.
      assertEquals(0, keytool.waitFor());

      Properties settings = new Properties();
      // The one SSO user; args() logs the tools in as this user.
      settings.setProperty("sso.user.alice.password", "secret");
      // one key for TLS and token signing: the tools trust the STS by its lookup registration
      for (String key : new String[] { "sso.signing.keystore", "sso.ssl.keystore" }) {
         settings.setProperty(key, keystore);
         // Each key gets a matching password property, for example sso.ssl.keystore.password.
         settings.setProperty(key + ".password", "changeit");
      }
      _sso = SsoServer.start(settings);
      // the data services trust the SSO admin service through VECS TRUSTED_ROOTS: the same key
      Files.copy(Path.of(keystore), _dir.resolve("TRUSTED_ROOTS.p12"));
      // setProperty returns the previous value, which is kept so stop() can restore it.
      _vecsBefore = System.setProperty("vecs.dir", _dir.toString());
      // Lowercase hex of SHA-1 over the DER certificate, 40 characters long. Because SSO, lookup
      // and both data services use this one key store, it matches each server the tools contact.
      _thumbprint = HexFormat.of().formatHex(
            MessageDigest.getInstance("SHA-1").digest(_sso.getSslCertificate().getEncoded()));
      _lookup = new LookupServer(0, "site");
      _lookup.getTcServer().setSslKeyStoreFile(keystore);
      _lookup.getTcServer().setSslKeyStorePassword("changeit");
      // The lookup server's TLS key store is set before start().
      _lookup.start();
      // Registers SSO's admin and STS endpoints so the tools can find SSO through lookup.
      _lookup.getServiceRegistration().create("sso", ssoRegistration());

      System.setProperty("sso.admin.uri", _sso.getAdminUri().toString());
      System.setProperty("sso.sts.uri", _sso.getStsUrl().toString());
      // Port 0 lets each data service take a free port; port() reads the real one from the
      // httpServer bean.
      System.setProperty("dataservice.port", "0");
      System.setProperty("dataservice.ssl.keystore", keystore);
      System.setProperty("dataservice.ssl.password", "changeit");
      // All properties are set before this point. The two contexts are independent services from
      // the same XML, each on its own port.
      _source = new ClassPathXmlApplicationContext("dataservice.xml");
      _target = new ClassPathXmlApplicationContext("dataservice.xml");
   }

   @AfterAll
   static void stop() throws Exception {
      // The data services close before lookup and SSO, the servers they were configured against.
      _source.close();
      _target.close();
      _lookup.stop();
      _sso.stop();
      // Clears every property that setup or database() set, including vcdb.properties, then
      // restores vecs.dir if it had a value before.
      for (String p : new String[] { "sso.admin.uri", "sso.sts.uri", "dataservice.port",
            "dataservice.ssl.keystore", "dataservice.ssl.password", "vcdb.properties", "vecs.dir" }) {
         System.clearProperty(p);
      }
      if (_vecsBefore != null) {
         System.setProperty("vecs.dir", _vecsBefore);
      }
   }

   private static ServiceRegistration.CreateSpec ssoRegistration() throws Exception {
      // Builds two endpoints, the admin URI and the STS URL. Only the STS endpoint carries the SSL
      // certificate, base64 DER, as its trust.
      ServiceRegistration.Endpoint admin = new ServiceRegistration.Endpoint();
      admin.setUrl(_sso.getAdminUri());
      admin.setEndpointType(EndpointTypes.SSO_ADMIN);
      ServiceRegistration.Endpoint sts = new ServiceRegistration.Endpoint();
      sts.setUrl(_sso.getStsUrl().toURI());
      sts.setEndpointType(EndpointTypes.SSO_STS);
      sts.setSslTrust(new String[] {
            Base64.getEncoder().encodeToString(_sso.getSslCertificate().getEncoded()) });
      ServiceRegistration.CreateSpec spec = new ServiceRegistration.CreateSpec();
      spec.setServiceType(ServiceTypes.SSO);
      spec.setServiceEndpoints(new ServiceRegistration.Endpoint[] { admin, sts });
      return spec;
   }

   /**
    * The actual port of a context's HTTP server bean, known only after the context has started.
    */
   private static int port(ClassPathXmlApplicationContext context) {
      return ((TcServer) context.getBean("httpServer")).getPort();
   }

   /**
    * A stub for the AuthorizationService object at its fixed moref on that context.
    */
   private static AuthorizationService authz(ClassPathXmlApplicationContext context) {
      return client(context).createStub(AuthorizationService.class,
            new ManagedObjectReference("AuthorizationService", "authorizationService"));
   }

   private static Client client(ClassPathXmlApplicationContext context) {
      HttpConfiguration http = HttpConfiguration.Factory.newInstance();
      // The test's own client accepts any server certificate, whereas the tools under test get the
      // thumbprint through args().
      http.setThumbprintVerifier(new AllowAllThumbprintVerifier());
      HttpClientConfiguration config = HttpClientConfiguration.Factory.newInstance();
      config.setHttpConfiguration(http);
      return Client.Factory.createClient(URI.create("https://localhost:" + port(context)
            + "/invsvc/vmomi/sdk/"), version3.class, config);
   }

   private static String[] args(ClassPathXmlApplicationContext vc, String... more) {
      // Twenty elements. The -source flags name the server a tool talks to, so import calls point
      // them at the target. -exportpath is the shared directory, so import reads what export
      // wrote.
      String[] common = { "-sourcevc", "localhost", "-sourcevcuser", "alice", "-sourcevcpwd",
            "secret", "-sourcerhttps", String.valueOf(port(vc)), "-sourcepsc", "127.0.0.1",
            "-sourcepscrhttps", String.valueOf(_lookup.getUri().getPort()), "-exportpath",
            _dir.toString(), "-keystore", "unused.jks", "-sourcevcthumbprint", _thumbprint,
            "-sourcepscthumbprint", _thumbprint };
      // Appends more after common; for example, two extra arguments make 22.
      String[] all = Arrays.copyOf(common, common.length + more.length);
      System.arraycopy(more, 0, all, common.length, more.length);
      return all;
   }

   /** The test database, named to the tools in a vcdb.properties file; skips the test without one. */
   private static Connection database() throws Exception {
      String url = System.getProperty("vcdb.test.url");
      // A failed assumption aborts the test as skipped, not failed; any code before this call has
      // already run.
      Assumptions.assumeTrue(url != null, "no database (-Dvcdb.test.url)");
      Properties vcdb = new Properties();
      vcdb.setProperty("driver", "org.postgresql.Driver");
      vcdb.setProperty("url", url);
      vcdb.setProperty("username", System.getProperty("vcdb.test.user", ""));
      vcdb.setProperty("password", System.getProperty("vcdb.test.password", ""));
      File vcdbFile = _dir.resolve("vcdb.properties").toFile();
      // Written to the shared directory and named by the vcdb.properties property, so tools
      // started later in the same JVM find the database; stop() clears the property.
      try (FileWriter w = new FileWriter(vcdbFile)) {
         vcdb.store(w, null);
      }
      System.setProperty("vcdb.properties", vcdbFile.getPath());
      // The caller owns and closes the connection.
      return DriverManager.getConnection(url, vcdb.getProperty("username"),
            vcdb.getProperty("password"));
   }

   private static void update(Connection db, String sql, Object... values) throws Exception {
      try (PreparedStatement st = db.prepareStatement(sql)) {
         for (int i = 0; i < values.length; i++) {
            // JDBC parameters are 1-based, so values[0] binds the first placeholder.
            st.setObject(i + 1, values[i]);
         }
         st.executeUpdate();
      }
   }

   /** The first column of the first row. */
   private static Object query(Connection db, String sql, Object... values) throws Exception {
      try (PreparedStatement st = db.prepareStatement(sql)) {
         for (int i = 0; i < values.length; i++) {
            st.setObject(i + 1, values[i]);
         }
         try (ResultSet rs = st.executeQuery()) {
            // An empty result fails the test here instead of returning null.
            assertTrue(rs.next());
            return rs.getObject(1);
         }
      }
   }

   @Test
   void exportThenImportMovesPrivilegesAndRolesAndRemapsAccessRows() throws Exception {
      AuthorizationService source = authz(_source);
      BlockingFuture<Privilege> privilege = new BlockingFuture<>();
      source.addOrUpdatePrivilege("Test.Run", "Run tests", "Test", false, privilege);
      privilege.get();
      BlockingFuture<Role> tester = new BlockingFuture<>();
      source.addRole("Tester", "Runs tests", new String[] { "Test.Run" }, tester);
      long sourceRoleId = tester.get().getId();
      // the target already gives that role id to another role
      BlockingFuture<Role> other = new BlockingFuture<>();
      // Creating Other on the target first makes it take the source role's id, so the import must
      // give Tester a different id.
      authz(_target).addRole("Other", "Other role", new String[0], other);
      // Guards the setup: if the ids differed, the remap below would go untested.
      assertEquals(sourceRoleId, other.get().getId());

      // Runs export only, with NONE as destination; the files checked next are its output.
      ExportAuthzData.main(args(_source, "-destinationvc", "NONE"));
      assertTrue(new File(_dir.toFile(), "All_Privileges.json").isFile());
      assertTrue(new File(_dir.toFile(), "All_Roles.json").isFile());

      try (Connection db = database()) {
         // Starts from an empty table, so the row inserted next is the only one.
         update(db, "DELETE FROM VPX_ACCESS");
         update(db, "INSERT INTO VPX_ACCESS (ID, PRINCIPAL, ROLE_ID) VALUES (?, ?, ?)", 1,
               "sso.local\\alice", (int) sourceRoleId);

         ImportAuthzData.main(args(_target));

         BlockingFuture<Role[]> roles = new BlockingFuture<>();
         authz(_target).getRoles(roles);
         // findFirst().get() fails the test if no role named Tester arrived.
         Role imported = Arrays.stream(roles.get()).filter(r -> "Tester".equals(r.getName()))
               .findFirst().get();
         assertEquals(Arrays.asList("Test.Run"), Arrays.asList(imported.getPrivilegeId()));
         BlockingFuture<Privilege[]> privileges = new BlockingFuture<>();
         authz(_target).getPrivileges(privileges);
         assertTrue(Arrays.stream(privileges.get()).anyMatch(p -> "Test.Run".equals(p.getId())));
         // Other still holds sourceRoleId on the target, so this passes only if the row was
         // rewritten to Tester's new id.
         assertEquals((int) imported.getId(), query(db, "SELECT ROLE_ID FROM VPX_ACCESS WHERE ID = ?", 1));
      }
   }

   @Test
   void exportWithoutThumbprintsRefusesServersTheTrustStoreDoesNotHold() {
      List<String> args = new ArrayList<>(Arrays.asList(args(_source, "-destinationvc", "NONE")));
      // removeAll drops both flags and every copy of the thumbprint, four elements in all, leaving
      // 18.
      args.removeAll(Arrays.asList("-sourcevcthumbprint", "-sourcepscthumbprint", _thumbprint));
      Exception e = assertThrows(Exception.class, () -> ExportAuthzData.main(args.toArray(new String[0])));
      // The exact message of the tools' failure when the -keystore store does not hold the source
      // server.
      assertEquals("QueryClient creation failed for VC:localhost", e.getMessage());
   }

   @Test
   void taggingExportThenImportCreatesCategoriesAndTagsAndMovesAssociations() throws Exception {
      Client source = client(_source);
      TagManager tags = source.createStub(TagManager.class,
            new ManagedObjectReference("InventoryServiceTagManager", "tagManager"));
      CategoryInfo env = new CategoryInfoImpl();
      env.setName("Env");
      env.setDescription("Environment");
      env.setCardinality(CategoryInfo.Cardinality.single);
      BlockingFuture<ManagedObjectReference> category = new BlockingFuture<>();
      tags.createCategory(env, null, category);
      TagInfo prodInfo = new TagInfoImpl();
      prodInfo.setName("prod");
      prodInfo.setDescription("Production");
      BlockingFuture<ManagedObjectReference> prod = new BlockingFuture<>();
      source.createStub(Category.class, category.get()).createTag(prodInfo, prod);
      // The source tag id, which the seeded rows refer to.
      String oldTag = prod.get().getValue();
      BlockingFuture<Void> attached = new BlockingFuture<>();
      tags.attachTagsToObject(URI.create("urn:vm:vm-1"), new ManagedObjectReference[] { prod.get() },
            attached);
      attached.get();

      ExportTaggingData.main(args(_source, "-destinationvc", "NONE", "-destinationvcuser", "-",
            "-destinationvcpwd", "-", "-destinationpsc", "-"));
      assertTrue(new File(_dir.toFile(), "All_Categories.json").isFile());
      assertTrue(new File(_dir.toFile(), "All_Tags.json").isFile());

      try (Connection db = database()) {
         // Both tables are emptied so each holds only the one row keyed by oldTag.
         update(db, "DELETE FROM CIS_KV_KEYVALUE");
         update(db, "DELETE FROM VPX_TAG_DEF");
         update(db, "INSERT INTO CIS_KV_KEYVALUE (SURR_KEY, KV_PROVIDER, KV_KEY) VALUES (?, ?, ?)", 1,
               "tagging:TagAssociations:default-scope", "urn:vm:vm-1:" + oldTag);
         update(db, "INSERT INTO VPX_TAG_DEF (ID, TAG_UUID) VALUES (?, ?)", 1, oldTag);

         ImportTaggingData.main(args(_target));

         Client target = client(_target);
         BlockingFuture<ManagedObjectReference[]> newTags = new BlockingFuture<>();
         target.createStub(TagManager.class,
               new ManagedObjectReference("InventoryServiceTagManager", "tagManager"))
               .enumerateTags(null, newTags);
         // Exactly one tag on the target: the imported prod.
         assertEquals(1, newTags.get().length);
         String newTag = newTags.get()[0].getValue();
         BlockingFuture<TagInfo> info = new BlockingFuture<>();
         target.createStub(Tag.class, newTags.get()[0]).getInfo(info);
         assertEquals("prod", info.get().getName());
         // Both seeded rows must now carry the target's tag id instead of oldTag.
         assertEquals("urn:vm:vm-1:" + newTag,
               query(db, "SELECT KV_KEY FROM CIS_KV_KEYVALUE WHERE SURR_KEY = ?", 1));
         assertEquals(newTag, query(db, "SELECT TAG_UUID FROM VPX_TAG_DEF WHERE ID = ?", 1));
      }
   }

   @Test
   void taggingImportKeepsTheScopeOfACategory() throws Exception {
      ManagedObjectReference scope = new ManagedObjectReference("Folder", "group-d1");
      CategoryInfo site = new CategoryInfoImpl();
      site.setName("Site");
      site.setDescription("Site");
      site.setCardinality(CategoryInfo.Cardinality.multiple);
      BlockingFuture<ManagedObjectReference> created = new BlockingFuture<>();
      client(_source).createStub(TagManager.class,
            new ManagedObjectReference("InventoryServiceTagManager", "tagManager")).createCategory(site, scope, created);
      created.get();

      ExportTaggingData.main(args(_source, "-destinationvc", "NONE", "-destinationvcuser", "-",
            "-destinationvcpwd", "-", "-destinationpsc", "-"));
      // Opened only to write vcdb.properties for the import, or to skip without a database; no
      // rows are read.
      database().close();
      ImportTaggingData.main(args(_target));

      Client target = client(_target);
      BlockingFuture<ManagedObjectReference[]> scoped = new BlockingFuture<>();
      // Enumerates only the categories under that scope; reading index 0 throws if none arrived.
      target.createStub(TagManager.class, new ManagedObjectReference("InventoryServiceTagManager", "tagManager"))
            .enumerateCategories(scope, scoped);
      BlockingFuture<CategoryInfo> info = new BlockingFuture<>();
      target.createStub(Category.class, scoped.get()[0]).getInfo(info);
      assertEquals("Site", info.get().getName());
   }

   @Test
   void taggingImportFailsWhenATagCannotBeCreated() throws Exception {
      // own servers; the target has the exported tag's name in another case, so creating it fails
      ClassPathXmlApplicationContext source = new ClassPathXmlApplicationContext("dataservice.xml");
      ClassPathXmlApplicationContext target = new ClassPathXmlApplicationContext("dataservice.xml");
      try {
         createTag(source, "Tier", "Tier", "gold");
         createTag(target, "Tier", "Tier", "GOLD");
         ExportTaggingData.main(args(source, "-destinationvc", "NONE", "-destinationvcuser", "-",
               "-destinationvcpwd", "-", "-destinationpsc", "-"));
         // The import must throw; the finally block closes both private contexts even when an
         // assertion fails.
         assertThrows(Exception.class, () -> ImportTaggingData.main(args(target)));
      } finally {
         source.close();
         target.close();
      }
   }

   @Test
   void taggingImportTakesACategoryWithoutDescriptionThatTheTargetHas() throws Exception {
      ClassPathXmlApplicationContext source = new ClassPathXmlApplicationContext("dataservice.xml");
      ClassPathXmlApplicationContext target = new ClassPathXmlApplicationContext("dataservice.xml");
      try {
         createTag(source, "Rack", null, "r1");
         createTag(target, "Rack", null, "r2");
         ExportTaggingData.main(args(source, "-destinationvc", "NONE", "-destinationvcuser", "-",
               "-destinationvcpwd", "-", "-destinationpsc", "-"));
         ImportTaggingData.main(args(target));
      } finally {
         source.close();
         target.close();
      }
   }

   private static void createTag(ClassPathXmlApplicationContext vc, String categoryName,
         String categoryDescription, String tagName) throws Exception {
      CategoryInfo categoryInfo = new CategoryInfoImpl();
      categoryInfo.setName(categoryName);
      categoryInfo.setDescription(categoryDescription);
      categoryInfo.setCardinality(CategoryInfo.Cardinality.single);
      BlockingFuture<ManagedObjectReference> category = new BlockingFuture<>();
      // category.get() on the next call blocks until the category exists, so the tag is created
      // inside it.
      client(vc).createStub(TagManager.class, new ManagedObjectReference("InventoryServiceTagManager", "tagManager"))
            .createCategory(categoryInfo, null, category);
      TagInfo tagInfo = new TagInfoImpl();
      tagInfo.setName(tagName);
      tagInfo.setDescription(tagName);
      BlockingFuture<ManagedObjectReference> tag = new BlockingFuture<>();
      client(vc).createStub(Category.class, category.get()).createTag(tagInfo, tag);
      tag.get();
   }
}
